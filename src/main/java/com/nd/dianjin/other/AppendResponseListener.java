/*
 * Handles the reply to a request for a further page of an app list. On success it adds the
 * returned apps to the cached list for its type, records the total count the server reports, and
 * saves the cache. On failure it resets every type's next-page offset so later pages can be
 * requested again. In both cases it then notifies and clears the listeners waiting on that type.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

/**
 * <span>Title: 追加返回监听器</span>
 * </p>
 */
class AppendResponseListener extends WebServiceListener {
	
	private final int type;
	
	AppendResponseListener(int type){
		this.type = type;
	}
	
    @Override
    public void onResponse(int resultCode, Object rsp) {
        handleResponse(resultCode, (AppListResponse) rsp);
    }

    public void handleResponse(int resultCode, AppListResponse rsp) {
        if (resultCode == 0) {
            List<AppInfo> appList = rsp.getAppList();

            WebServiceQueue.merge(type, appList,false);

            AppListCache.setTotalCount(type,rsp.getCount());

            AppListCache.save(DianJinPlatform.sContext);
        } else {
            WebServiceQueue.reset();
        }

        List<WebServiceListener<AppListResponse>> listeners = WebServiceQueue.getListeners(type);
        for (WebServiceListener<AppListResponse> listener : listeners) {
            listener.onResponse(resultCode, rsp);
        }
        // The list is cleared only after the loop so that it is not changed while it is being
        // iterated.
        WebServiceQueue.getListeners(type).clear();

    }
}
