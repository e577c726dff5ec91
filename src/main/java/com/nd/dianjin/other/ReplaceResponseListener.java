/*
 * Handles the reply to a refresh that reloads the first page of an app list. On success it resets
 * every type's next-page offsets, merges the returned apps into its type's cached list in reset
 * mode, sets the total count to the number of apps returned, and saves the cache. In every case it
 * then notifies and clears the waiting listeners and lowers the requesting flag, so the next
 * refresh can be sent.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

/**
 * <span>Title: 置换返回监听器</span>
 * </p>
 */
class ReplaceResponseListener extends WebServiceListener {
	
	private final int type;
	
	ReplaceResponseListener(int type){
		this.type = type;
	}
	
    @Override
    public void onResponse(int resultCode, Object rsp) {
        handleResponse(resultCode, (AppListResponse) rsp);
    }

    public void handleResponse(int resultCode, AppListResponse rsp) {
        if (resultCode == 0) {
        	
        	WebServiceQueue.reset();
            
            List<AppInfo> appList = rsp.getAppList();

            WebServiceQueue.merge(type, appList,true);

            // The total here is the size of this first page, whereas the append path uses the
            // count the server reports.
            AppListCache.setTotalCount(type,appList.size());

            AppListCache.save(DianJinPlatform.sContext);
        }
        
        List<WebServiceListener<AppListResponse>> listeners = WebServiceQueue.getListeners(type);
        for (WebServiceListener<AppListResponse> listener : listeners) {
            listener.onResponse(resultCode, rsp);
        }
        WebServiceQueue.requesting = false;
        WebServiceQueue.getListeners(type).clear();
    }
}
