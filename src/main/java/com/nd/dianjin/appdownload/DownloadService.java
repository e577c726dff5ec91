/*
 * Started service that turns command intents into calls on one Downloader created in onCreate.
 * onStartCommand acts only when the intent's action equals AppSettings' packageName. It then picks
 * the operation from the integer type extra and, for per-task operations, reads the file_url
 * extra. Binding is not supported.
 */
package com.nd.dianjin.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.Downloader;
import com.nd.dianjin.other.Logger;

public class DownloadService extends Service {

    private Downloader downloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DownloadService", "DownloadService is create..");
        // onCreate runs once per service instance, so each instance keeps one Downloader for all
        // commands.
        if (downloadManager == null) {
            downloadManager = new Downloader(this);

        }
        Logger.info("DownloadService", "this.hashCode()=" + hashCode());
        Logger.info("DownloadService", "mDownloadManager.hashCode()=" + downloadManager.hashCode());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients drive the service through startService
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("DownloadService", "onStartCommand.");
        Logger.warn("DownloadService","onStartCommand----packageName="+AppSettings.getInstance().packageName);
        // A null intent or any other action is ignored, but the call still reaches super below.
        if (intent != null && AppSettings.getInstance().packageName.equals(intent.getAction())) {
            int type = intent.getIntExtra("type", -1);
            // Codes: 6 add, 5 resume, 3 pause, 7 pause all, 2 start all, 4 delete. Any other value
            // does nothing, and per-task codes need a non-empty file_url.
            switch (type) {
                case 6:
                    String apkUrl = intent.getStringExtra("file_url");
                    Logger.debug("DownloadService", "  --ADD DOWNLAODTASK--apkUrl="+apkUrl);
                    String filename = intent.getStringExtra("file_name");

                    if (!TextUtils.isEmpty(apkUrl)) {
                        Logger.debug("DownloadService","!TextUtils.isEmpty(apkUrl) && !mDownloadManager.hasTask(apkUrl)--apkUrl="+apkUrl);
                        // A url that already has a task is not added again, so repeated add
                        // requests do not start duplicate downloads.
                        if (!downloadManager.hasTask(apkUrl)) {
                            Logger.debug("DownloadService","  --add task---");
                            downloadManager.addTask(apkUrl,filename);
                        }
                    }
                    break;
                case 5:
                    Logger.debug("DownloadService","  --CONTINUE DOWNLAODTASK--");
                    String resumeUrl = intent.getStringExtra("file_url");
                    Logger.info("DownloadService","TASK_TYPE_CONTINUE----apkUrl="+resumeUrl);
                    if (!TextUtils.isEmpty(resumeUrl)) {
                        downloadManager.resumeTask(resumeUrl);
                    }
                    break;
                case 3:
                    Logger.debug("DownloadService","  --PAUSE DOWNLAODTASK--");
                    String pauseUrl = intent.getStringExtra("file_url");
                    if (!TextUtils.isEmpty(pauseUrl)) {
                        downloadManager.pauseTask(pauseUrl);
                    }
                    break;
                case 7:
                    Logger.debug("DownloadService","  --STOP DOWNLAODTASK--");
                    downloadManager.pauseAll();
                    break;
                case 2:
                    Logger.debug("DownloadService","  --START DOWNLAODTASK--");
                    downloadManager.startAll();
                    break;
                case 4:
                    Logger.debug("DownloadService","  --DELETE DOWNLAODTASK--");
                    String deleteUrl = intent.getStringExtra("file_url");
                    if (!TextUtils.isEmpty(deleteUrl)) {
                        downloadManager.deleteTask(deleteUrl);
                    }
                    break;
            }
        }
        // Returns the platform's default start mode for the service.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
	public void onDestroy() {
    	Logger.warn("DownloadService", "downloadservice is destroyed");
		super.onDestroy();
	}
}
