/*
 * Starts APK downloads to external storage on one background DownloadThread per URL and shows
 * their progress and outcome as notifications. The static downloadingUrls list refuses a second
 * start for the same URL until onDownloadComplete removes it. DownloadHandler brings the thread's
 * status messages back to updateNotification and onDownloadComplete on the handler's thread. A
 * single instance is kept, built from the first context passed in.
 */
package com.nd.dianjin.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager{
    /**
     * Holds URLs with a download in progress; startDownload adds one after starting its thread and
     * onDownloadComplete removes it.
     */
    private static List<String> downloadingUrls = new ArrayList<String>();

    private Context context;
    private Handler handler;
    private NotificationManager notificationManager;
    private static DownloadManager instance;

    /**
     * Only the first context is kept; later calls return the same instance whatever context they
     * pass.
     */
    public static DownloadManager getInstance(Context context){
        if(instance == null){
            synchronized (DownloadManager.class) {
                if(instance == null){
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }
    
    private DownloadManager(Context context){
        handler = new DownloadHandler(this);
        this.context=context;
        notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void startDownload(String downloadUrl){
        String title = StorageUtil.getFileName(downloadUrl);
        // A null or empty URL returns silently, with no toast and no download.
        if(TextUtils.isEmpty(downloadUrl)){
            return;
        }
        if(!StorageUtil.isSdCardAvailable()){
            Toast.makeText(context, "当前只支持下载到SD卡，请插入SD卡！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The folder is created before the thread starts so the file can be written into storage.
        ensureDownloadDir();
        
        if(!downloadingUrls.contains(downloadUrl)){
            Toast.makeText(context, "开始下载！", Toast.LENGTH_SHORT).show();
            DownloadItem downloadTask = new DownloadItem();
            downloadTask.url=downloadUrl;
            downloadTask.fileName=title;
            downloadTask.title= StorageUtil.getFileName(downloadUrl);
            // Each download gets its own notification id from the clock at start, so progress and
            // result updates replace the same notification.
            downloadTask.notificationId=generateNotificationId();
            downloadTask.filePath=StorageUtil.getStoragePath()+"/diandong"+downloadTask.title;
            
            ThreadStarter.startThread("Download_Service", new DownloadThread(context, downloadTask, handler));
            downloadingUrls.add(downloadUrl);
        }else{
            
            Toast.makeText(context, "正在下载！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress is the file's current size on disk over the reported total size. For example,
     * 512000 bytes written of 2048000 gives 25, shown as "已完成25%".
     */
    void updateNotification(DownloadItem downloadTask){
        File file = new File(downloadTask.filePath);
        String msg;
        long writeSize;
        if (file.exists()){
            writeSize= file.length();
        }else{
            writeSize=0;
        }
        // The notification is built on the first update and reused afterwards, so later updates
        // change the same entry in place.
        if(downloadTask.notification==null){
            PendingIntent pendingintent = PendingIntent.getActivity(context, 0, new Intent(), 0);
            Notification notification = new Notification();
            notification.icon=android.R.drawable.stat_sys_download;
            notification.contentIntent = pendingintent;
            downloadTask.notification = notification;
        }
        int percent =(int) ((writeSize*100)/downloadTask.totalSize);
        msg="已完成"+percent+"%";
        downloadTask.notification.setLatestEventInfo(context, downloadTask.title, msg, downloadTask.notification.contentIntent);
        notificationManager.notify(downloadTask.notificationId, downloadTask.notification);
    }
    final void onDownloadComplete(DownloadItem task){
        // the url may be downloaded again once this download has ended
        downloadingUrls.remove(task.url);
        File file = new File(task.filePath);
        // Success needs the file to exist with exactly the reported total size. A partial file, or
        // one deleted after a copy error, counts as failure.
        boolean downloadSuccess=file.exists() && file.length()==task.totalSize;
        Intent intent = new Intent();
        if(downloadSuccess){
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show();
        }

        Notification notification = new Notification();
        notification.icon=android.R.drawable.stat_sys_download; 
        // Auto-cancel removes the notification when tapped. On success the tap sends ACTION_VIEW
        // with the APK MIME type to open the installer; on failure the intent is empty.
        notification.flags=Notification.FLAG_AUTO_CANCEL; 
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0); 
        notification.setLatestEventInfo(context, task.title, (downloadSuccess?"下载成功！":"下载失败！"), pendingintent); 
        notificationManager.notify(task.notificationId, notification); 
    }
    private int generateNotificationId(){
        return (int)System.currentTimeMillis();
    }
    /**
     * Creates the download folder and any missing parents; the result of mkdirs is not checked.
     */
    private void ensureDownloadDir(){
        String downLoadPath = StorageUtil.getStoragePath()+ "/diandong"; 
        File downLoadDirFile = new File(downLoadPath);
        if(!downLoadDirFile.exists()){
            downLoadDirFile.mkdirs();
        }
    }
}
