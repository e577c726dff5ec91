/*
 * Base for a per-type ad plugin: building one registers it with the PluginManager singleton, and
 * destroy unregisters it. onDownloadsComplete calls reload, which is empty here and left for
 * subclasses to fill in.
 */
package com.tencent.exmobwin.core;

import android.content.Context;

import java.io.File;

/**
 * 一类广告插件（按广告类型），在PluginManager中登记，插件下载结束后重新加载
 *
 */
public class PluginModel implements PluginDownloadListener {

	protected String appId = null;

	protected String appSecret = null;

	protected String buildType = null;

	private final int type;

	protected PluginModel(int type) {
		this.type = type;
		PluginManager.getInstance().register(type, this);
	}

	/**
	 * 基础插件和本插件是否都已在插件目录中；首次调用时开始检查插件更新
	 */
	public boolean isPluginReady(Context context) {
		// Has to run before the path checks, because getPluginPath uses the context that the first
		// checkPlugins sets.
		PluginManager.getInstance().checkPlugins(context);
		// False until both jars exist; for example, type 2 needs both base.jar and spot.jar in the
		// plugin directory.
		return new File(getBaseDexPath()).exists() && new File(getPluginDexPath()).exists();
	}

	public String getBaseDexPath() {
		return PluginManager.getInstance().getPluginPath(0);
	}

	public String getPluginDexPath() {
		return PluginManager.getInstance().getPluginPath(type);
	}

	@Override
	public void onDownloadsComplete() {
		reload();
	}

	public void reload() {
	}

	public void destroy() {
		PluginManager.getInstance().unregister(type);
	}
}
