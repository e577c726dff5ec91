/*
 * Coordinates paged app-list requests for list types 1 and 2, with every other type sharing the
 * type-0 listener list. It keeps static per-type listener lists and next-page offsets. enqueue
 * registers a listener and dispatches a fetch only when the requested start is at or beyond the
 * offset already requested, so overlapping calls share one in-flight request. The append listener
 * later merges that page into the cache and notifies everyone waiting. refresh instead drops the
 * waiting listeners and fetches from offset 0 with a replace listener, guarded by the requesting
 * flag.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <span>Title: 下载请求队列</span>
 * </p>
 */
public class WebServiceQueue {

    public static List<WebServiceListener<AppListResponse>> listenersType0 = new ArrayList<WebServiceListener<AppListResponse>>();
	public static List<WebServiceListener<AppListResponse>> listenersType1 = new ArrayList<WebServiceListener<AppListResponse>>();
	public static List<WebServiceListener<AppListResponse>> listenersType2 = new ArrayList<WebServiceListener<AppListResponse>>();
	
	/**
	 * -1 means nothing has been requested since the last reset, so the first enqueue for a type
	 * dispatches for any start of -1 or more.
	 */
	private static int nextOffsetType0 = -1;
	private static int nextOffsetType1 = -1;
	private static int nextOffsetType2 = -1;
	
	/**
	 * Set by refresh and lowered only by the replace listener, so a second refresh while one is in
	 * flight only swaps the listener.
	 */
	static boolean requesting = false;
	
	public static List<WebServiceListener<AppListResponse>> getListeners(int type){
		return type == 1 ? listenersType1:type == 2 ? listenersType2 : listenersType0;
	}

	/**
	 * 将 WebServiceListener 加入请求队列
	 * 
	 * @param pPageCurrent
	 * @param pPageSize
	 * @param type
	 * @param listener
	 */
	public synchronized static void enqueue(int pPageCurrent, int pPageSize, int type,
											WebServiceListener<AppListResponse> listener) {
		if(type == 1){
			listenersType1.add(listener);
		} else if(type == 2){
			listenersType2.add(listener);
		} else{
            listenersType0.add(listener);
        }

		// For example, with a next offset of 20, a request for start 0 and size 20 is not
		// dispatched and its listener waits for the in-flight reply. A request for start 20 is
		// dispatched and moves the offset to 40.
		if(pPageCurrent >= getNextOffset(type)){
			setNextOffset(type, pPageCurrent+pPageSize);
			TaskDispatcher.dispatch(new AppListTask(type,pPageCurrent,pPageSize,new AppendResponseListener(type)));
		}
	}
	
	/**
	 * 从第一页重新获取相应类型的应用列表
	 * 
	 * @param pPageSize
	 * @param type
	 * @param listener
	 */
    public static void refresh(int pPageSize, int type,
                               WebServiceListener<AppListResponse> listener) {
    	// Clearing first drops the listeners waiting on earlier requests, so only this caller is
    	// notified of the refresh result.
    	getListeners(type).clear();
		getListeners(type).add(listener);
        if (!requesting) {
            requesting = true;
    		TaskDispatcher.dispatch(new AppListTask(type,0,pPageSize,new ReplaceResponseListener(type)));
        }
    }
    
    /**
     * 判断应用是否已激活
     * 
     * @param app
     * @return boolean
     */
    public static boolean isActivated(AppInfo app) {
        return (app.getActivationTime() != 0);
    }
    
    /**
     * 合并返回的应用信息列表
     * 
     * @param type
     * @param pAppList
     * @param reset
     */
    public static void merge(int type, List<AppInfo> pAppList,boolean reset) {
    	if(reset){
    		// In reset mode the new apps are added and then every element equal to an old entry is
    		// removed, so a returned app equal to one already cached is removed along with it.
    		List<AppInfo> appInfos = AppListCache.getAppList(type);
    		List<AppInfo> list = new ArrayList<AppInfo>();
    		list.addAll(appInfos);
    		appInfos.addAll(pAppList);
    		appInfos.removeAll(list);
    	} else {
    		// Append mode keeps duplicates, so a page that overlaps the cached list adds its apps
    		// again.
    		AppListCache.getAppList(type).addAll(pAppList);
        }
    }
    
    private static int getNextOffset(int type){
    	int offset = -1;
    	
    	if(type == 1){
    		offset = nextOffsetType1;
    	} else if(type == 2){
    		offset = nextOffsetType2;
    	} else if(type == 0){
    		offset = nextOffsetType0;
    	}
    	
    	return offset;
    }
    
    private static void setNextOffset(int type, int offset){
    	if(type == 1){
    		nextOffsetType1 = offset;
    	} else if(type == 2){
    		nextOffsetType2 = offset;
    	} else if(type == 0){
    		nextOffsetType0 = offset;
    	}
    }
    
    /**
     * Called after an append failure and before a refresh's apps are merged; the listener lists
     * are left as they are.
     */
    static void reset(){
    	nextOffsetType1 = -1;
    	nextOffsetType2 = -1;
    	nextOffsetType0 = -1;
    }
}
