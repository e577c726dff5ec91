/*
 * Static map from ad type to plugin name: 0 is base and 2 is spot, and any other type has no
 * entry.
 */
package com.tencent.exmobwin.core;

import java.util.HashMap;

/**
 * 广告类型对应的插件名，插件文件为“插件名.jar”
 *
 */
public class PluginNames {

	// 0为基础插件
	public static final HashMap pluginNames = new HashMap();

	static {
		pluginNames.put(0, "base");
		pluginNames.put(2, "spot");
	}
}
