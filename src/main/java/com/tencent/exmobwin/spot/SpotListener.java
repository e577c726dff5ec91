package com.tencent.exmobwin.spot;

/**
 * 插屏广告的监听，原样交给插件
 *
 */
public interface SpotListener {
}
