/*
 * Turns a list reply into objects: getAppList builds a new AppInfo for each map under "apps", or
 * returns an empty list when that key is missing, and getCount reads "count", which is 0 when
 * absent.
 */
package com.nd.dianjin.other;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用列表的应答: 一页应用与服务器上的总数
 */
public class AppListResponse extends BaseResponse {

	public List<AppInfo> getAppList() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (Map<String, Object> map : this.<Map<String, Object>> getList("apps")) {
			apps.add(AppInfo.fromMap(map));
		}
		return apps;
	}

	public int getCount() {
		return getInt("count");
	}
}
