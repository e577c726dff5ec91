/*
 * Empty interface with no methods, used only as a type tag.
 */
package cn.com.lw.adkit;

public interface Marker {
}
