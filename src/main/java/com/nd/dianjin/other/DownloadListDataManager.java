/*
 * Keeps the app download list as one process-wide object that is read from, and written back to, a
 * serialized file at AppSettings' objectCachePath. getInstance reads that file only while no
 * instance is held and falls back to an empty list. Whenever the list is empty it also clears the
 * flowview_share preferences. Callers add, find and remove entries by download URL or package
 * name, and must call save() afterwards, since no other method here writes to disk.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.dianjin.DianJinPlatform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理器的数据管理库
 * 
 * 
 */
public class DownloadListDataManager implements Serializable {
    private static final String TAG = "DownloadListDataManager";

    private static final long serialVersionUID = -4202798650605491231L;

    private static DownloadListDataManager mDownloadListDataManager;

    private List<AppInfo> mDownloadList;

    /**
     * Set only by initDownloadListDataManager, so later adds and removes leave it stale until that
     * runs again; as a non-transient field, save() stores it along with the list.
     */
    public int downloadNotFinishAppNum = 0;// 下载管理器下载未完成的应用个数

    public List<AppInfo> getDownloadList() {
        return mDownloadList;
    }

    private DownloadListDataManager() {
        mDownloadList = new ArrayList<AppInfo>();

    }

    // 下载列表初始化操作
    public void initDownloadListDataManager() {
        // Entries in states APP_DOWNLOADING, APP_INSTALLED and APP_CAN_UPDATE give a count of 2.
        downloadNotFinishAppNum = getDownloadingList().size();
    }

    // 获取正在下载的列表
    public List<AppInfo> getDownloadingList() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (AppInfo downloadInfo : mDownloadList) {
            // Every other state counts as unfinished, including APP_NOT_INSTALLED and
            // APP_CAN_UPDATE; getDownloadedList applies the reverse test, so each entry lands in
            // exactly one of the two lists.
            if (downloadInfo.getAppInstallState() == AppConstants.AppInstallState.APP_INSTALLED
                    || downloadInfo.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                continue;
            }
            list.add(downloadInfo);

        }
        return list;
    }

    public void updateDownloadData(Context context) {
        for (AppInfo downloadInfo : mDownloadList) {
            AppListCache.updateDownloadInfo(context, downloadInfo);
        }
    }

    // 获取下载完成的列表
    public List<AppInfo> getDownloadedList() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (AppInfo downloadInfo : mDownloadList) {
            if (downloadInfo.getAppInstallState() == AppConstants.AppInstallState.APP_INSTALLED
                    || downloadInfo.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                list.add(downloadInfo);
            }

        }
        return list;
    }

    public static synchronized DownloadListDataManager getInstance() {
        if (mDownloadListDataManager == null) {
            Logger.debug(TAG, "PlatformDataHub.getInstance().mObjectCachePath=" + AppSettings.getInstance().objectCachePath);

            // Runs only while no instance is held; the stored object must be a
            // DownloadListDataManager for the cast, and a null result falls through to a new empty
            // instance.
            mDownloadListDataManager = (DownloadListDataManager) ObjectCacheUtils.readObject(AppSettings.getInstance().objectCachePath);
        }
        if (mDownloadListDataManager == null) {
            mDownloadListDataManager = new DownloadListDataManager();
        }
        try {
            // Runs on every getInstance call, not just the first; DianJinPlatform.sContext must
            // already be set, otherwise the failure is caught and only printed.
            if(mDownloadListDataManager.getDownloadList()==null||mDownloadListDataManager.getDownloadList().size()==0){
                Context context = DianJinPlatform.sContext;
                SharedPreferences sharedPreferences = context.getSharedPreferences("flowview_share", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDownloadListDataManager;
    }

    public void save() {
        ObjectCacheUtils.writeObject(AppSettings.getInstance().objectCachePath, this);
    }

    /**
     * 移除一条下载信息
     * @param dowloadBean 要删除的下载bean
     */
    public void removeDownloadBean(AppInfo dowloadBean) {
       if(dowloadBean!=null){
           mDownloadList.remove(dowloadBean);
        }
       
    }

    /**
     * 通过url移除一条下载信息
     * @param downloadUrl 要删除的下载Url
     */
    public void removeDownloadBean(String downloadUrl) {
        if(!TextUtils.isEmpty(downloadUrl)){
            
            for (AppInfo downloadInfo : mDownloadList) {
                if(downloadUrl.equals(downloadInfo.getDownloadUrl())){
                    // Returning right after the removal stops the for-each before it steps over
                    // the changed list, which would throw ConcurrentModificationException; only
                    // the first match is removed.
                    mDownloadList.remove(downloadInfo);
                    return;
                }
            }
        }
    }

    /**
     * 通过url获取一条下载信息
     * @param downloadUrl 下载Url
     */
    public AppInfo getDownloadBeanByUrl(String downloadUrl) {
        if(downloadUrl==null){
            throw new NullPointerException("url is" + downloadUrl);
        }
        for (AppInfo downloadInfo : mDownloadList) {
            if(downloadUrl.equals(downloadInfo.getDownloadUrl())){
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * 添加下载信息，如果相同，则更新该信息，否则新增
     * @param bean 
     */
    public void addDownloadBean(AppInfo bean) {
        if(bean!=null){
            AppInfo oldBean = getDownloadBeanByUrl(bean.getDownloadUrl());
            // With no earlier entry for this URL the bean is simply appended; otherwise the old
            // entry is removed first and the new one goes to the end: [A(u1), B(u2)] plus B2(u2)
            // gives [A, B2].
            if(bean==null||oldBean==null){
                
            }else{
                removeDownloadBean(oldBean);
            }
            mDownloadList.add(bean);
        }else{
            throw new NullPointerException("bean is " + bean);
        }
    }

    /**
     * 通过PackageName获取一条下载信息
     * @param packageName 应用的包名
     */
    public AppInfo getDownloadBeanByPackageName(String packageName) {
        for (AppInfo downloadInfo : mDownloadList) {
            // equals is called on the stored package name, so an entry without one throws
            // NullPointerException, while a null argument matches nothing.
            if(downloadInfo.getPackageName().equals(packageName)){
                return downloadInfo;
            }
        }
        return null;
    }

}
