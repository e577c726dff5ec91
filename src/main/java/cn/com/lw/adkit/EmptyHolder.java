/*
 * Class with no members or behavior.
 */
package cn.com.lw.adkit;

public class EmptyHolder {
}
