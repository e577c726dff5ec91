/*
 * Implemented by PluginModel, which reloads itself when onDownloadsComplete is called.
 */
package com.tencent.exmobwin.core;

/**
 * 插件下载结束的监听，按广告类型登记在下载管理器中
 *
 */
public interface PluginDownloadListener {

	void onDownloadsComplete();
}
