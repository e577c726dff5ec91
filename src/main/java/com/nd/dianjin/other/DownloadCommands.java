/*
 * Static helpers that send typed download commands to DownloadService by Intent and keep per-URL
 * task records in the "download_share" preferences store. Each task uses up to three keys:
 * url+"_key_url" holds the state flag, url+"_key_file_name" the file name, and url+"_progress" the
 * saved progress. markDownloading, markWaiting, markPaused and clearTaskState write these keys,
 * and loadTaskList reads them back as TaskHolder objects. currentDownloadUrl together with
 * DownloadStarter.isDownloading tracks the active task, and pauseAndSave resets both before saving
 * the in-memory list.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.nd.dianjin.appdownload.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadCommands {

    /**
     * URL of the active download, or "" when there is none; pauseAndSave only updates a list entry
     * when this is non-empty.
     */
    public static String currentDownloadUrl = "";

    /**
     * 加载下载任务数据
     *
     * @param context
     */
    public static void loadDownloadData(Context context) {
        // Each call starts a new thread, so repeated calls run their loaders concurrently.
        Thread thread = new Thread(new DownloadDataLoader(context));
        thread.start();
    }

    /**
     * 执行暂停的命令，并保存当前的下载任务到持久层
     *
     * @param context
     */
    public static void pauseAndSave(Context context) {
        // Command type 7 carries no URL and is sent only while a download is flagged as running.
        if (DownloadStarter.isDownloading) {
            sendTypedCommand(context, 7, null);
        }

        // 更新当前正在下载任务的下载状态值
        if (DownloadStarter.isDownloading && !TextUtils.isEmpty(currentDownloadUrl)) {
            // Marks the matching in-memory entry as paused so the save below persists that state;
            // a missing entry is skipped.
            AppInfo downloadBean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(currentDownloadUrl);
            if (downloadBean != null) {
                downloadBean.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOAD_PAUSE);
            }
            // Both trackers are cleared so DownloadStarter no longer refuses new downloads.
            DownloadStarter.isDownloading = false;
            currentDownloadUrl = "";
        }
        // 保存DownloadListDataManager里的下载数据到持久层
        DownloadListDataManager.getInstance().save();
    }

    /**
     * 发送带任务名称的下载命令到service
     *
     * @param context
     * @param url
     * @param name
     */
    public static void startDownloadWithName(Context context, String url, String name) {
    	// Type 6 is the only command that carries both the URL and a file name extra.
    	sendDownloadCommand(context, 6, url, name);
    }
    
    /**
     * 发送只带下载地址的下载命令到service
     *
     * @param context
     * @param url
     */
    public static void startDownloadByUrl(Context context, String url) {
    	// Type 5 sends the URL with no file name extra.
    	sendTypedCommand(context, 5, url);
    }

    /**
     * 发送暂停下载的命令并带上下载地址
     *
     * @param context
     * @param url
     */
    public static void sendPauseCommand(Context context, String url) {
        // Type 3 is the pause command for a single URL.
        sendTypedCommand(context, 3, url);
    }

    /**
     * 发送删除下载的命令并带上下载地址
     *
     * @param context
     * @param url
     */
    public static void sendDeleteCommand(Context context, String url) {
        // Type 4 is the delete command for a single URL.
        sendTypedCommand(context, 4, url);
    }

    /**
     * 获取APK下载保存路径
     *
     * @return
     */
    public static String getDownloadDir(Context context) {
        String dir = null;
        //外部存储可用时使用外部存储目录，否则使用应用内部目录。
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = AppSettings.getInstance().downloadDir;
        } else {
            dir = context.getFilesDir().getAbsolutePath();
        }

        return dir;
    }

    /**
     * 获取apk下载完保存的文件名.
     * 文件名由下载的url的hashcode构成 加上.apk的后缀
     *
     * @param url
     * @return
     */
    public static String getApkFileName(String url) {
        String fileName = null;
        if (!TextUtils.isEmpty(url)) {
            // String.hashCode can be negative, so a name such as "-123.apk" is possible; a null or
            // empty URL returns null.
            fileName = new StringBuilder().append(url.hashCode()).append(".apk").toString(); // 文件名使用.apk
        }

        return fileName;
    }

    /**
     * 获取apk下载完保存后的完整路径
     *
     * @param url
     * @return
     */
    public static String getDownloadFilePath(Context context, String url) {
        // Unlike getApkFileName, an empty or null URL yields "" here rather than null.
        String filePath = "";
        if (!TextUtils.isEmpty(url)) {
            String fileName = getApkFileName(url);
            filePath = new StringBuilder().append(getDownloadDir(context))
                    .append(File.separator).append(fileName).toString();
        }
        return filePath;
    }

    /**
     * 获取下载进度
     *
     * @param context
     * @param url
     * @return
     */
    public static String getSavedProgress(Context context, String url) {
        // Returns "" when no progress was stored for this URL.
        return PreferencesHelper.getInstance(context, "download_share").getString(new StringBuilder().append(url).append("_progress").toString(), "");
    }

    /**
     * 获取保存的下载任务状态
     *
     * @param context
     * @param url
     * @return
     */
    public static String getSavedState(Context context, String url) {
        // The "_key_url" entry holds a state flag ("downloading", "waiting" or "pause"), not a
        // URL; "" means no record.
        String state = PreferencesHelper.getInstance(context, "download_share").getString(new StringBuilder().append(url).append("_key_url").toString(), "");
        return state;
    }

    /**
     * Pairs a URL with its stored file name as read back by loadTaskList; name is null when no
     * "_key_file_name" entry exists.
     */
    public static class TaskHolder {
        protected String url;//下载的地址
        protected String name;//下载的文件保存名称

        protected TaskHolder(String url, String name) {
            this.url = url;
            this.name = name;
        }
    }

    /**
     * 将下载任务的状态保存（正在下载，等待下载）到持久化
     *
     * @param context
     * @param url
     * @param fileName
     */
    protected static void markDownloading(Context context, String url, String fileName) {
        // Besides setting the flag, this also drops any saved progress, as saveTaskState does for
        // "downloading".
        saveTaskState(context, url, fileName, "downloading");
    }

    /**
     * A waiting task keeps whatever progress was saved earlier.
     */
    protected static void markWaiting(Context context, String url, String fileName) {
        saveTaskState(context, url, fileName, "waiting");
    }

    /**
     * 暂停下载任务，并将该下载任务的当前进度保存
     *
     * @param context   上下文
     * @param url       下载地址
     * @param pgs 下载进度
     */
    protected static void markPaused(Context context, String url, String pgs) {
        // Only the progress and the "pause" flag are written; the stored file name is left as it
        // was.
        PreferencesHelper spfh = PreferencesHelper.getInstance(context, "download_share");
        spfh.putString(new StringBuilder().append(url).append("_progress").toString(), pgs);
        spfh.putString(new StringBuilder().append(url).append("_key_url").toString(), "pause");
        spfh.commit();
    }

    /**
     * 清除保存在文件中的下载任务状态记录
     *
     * @param context
     * @param url
     */
    protected static void clearTaskState(Context context, String url) {
        // Removing all three keys means loadTaskList will no longer list this URL.
        PreferencesHelper spfh = PreferencesHelper.getInstance(context, "download_share");
        spfh.remove(new StringBuilder().append(url).append("_key_url").toString());
        spfh.remove(new StringBuilder().append(url).append("_key_file_name").toString());
        spfh.remove(new StringBuilder().append(url).append("_progress").toString());
        spfh.commit();
    }

    protected static List<TaskHolder> loadTaskList(Context context) {
        List<TaskHolder> downloadTasks = new ArrayList<TaskHolder>();
        PreferencesHelper spfh = PreferencesHelper.getInstance(context, "download_share");
        // getAll returns every entry in the store, so one task can appear as up to three keys.
        Map<String, ?> tasksMap = spfh.getAll();
        Logger.info("DownloadManager", "getTaskArray----tasksMap.size()=" + tasksMap.size());
        for (Map.Entry<String, ?> entry : tasksMap.entrySet()) {
            String key = entry.getKey();
            // 判断键是否以_key_url结尾，即可知道是否为下载任务记录。
            if (key.endsWith("_key_url")) {
                String url = key.replace("_key_url", "");
                String fileName = (String) tasksMap.get(new StringBuilder().append(url).append("_key_file_name").toString());
                downloadTasks.add(new TaskHolder(url, fileName));
            }
        }

        return downloadTasks;
    }

    private static void saveTaskState(Context context, String url, String fileName, String flag) {
        PreferencesHelper spfh = PreferencesHelper.getInstance(context, "download_share");
        spfh.putString(new StringBuilder().append(url).append("_key_url").toString(), flag);
        spfh.putString(new StringBuilder().append(url).append("_key_file_name").toString(), fileName);
        // The match ignores case; only the "downloading" flag clears saved progress, "waiting"
        // does not.
        if ("downloading".equalsIgnoreCase(flag)) {
            // 开始下载时清除已保存的进度
            spfh.remove(new StringBuilder().append(url).append("_progress").toString());
        }
        // One commit after all puts and removes writes the changes together.
        spfh.commit();
    }

    private static void sendTypedCommand(Context context, int type,
                                         String fileUrl) {
        sendDownloadCommand(context, type, fileUrl, null);
    }

    private static void sendDownloadCommand(Context context, int type,
                                            String fileUrl, String fileName) {
        // An empty package name means the settings are not yet initialised, and the Intent action
        // below depends on it.
        if (TextUtils.isEmpty(AppSettings.getInstance().packageName)) {
            // 初始化参数
            AppSettings.getInstance().initPaths(context);
        }

        Logger.log("DownloadManager", "executeDownloadCommand called.");
        // The action is the package name while setClass targets DownloadService explicitly.
        Intent action = new Intent(AppSettings.getInstance().packageName);
        action.setClass(context, DownloadService.class);
        // Null extras are left out entirely rather than stored as null values.
        if (fileUrl != null) {
            action.putExtra("file_url", fileUrl);
        }
        if (fileName != null) {
            action.putExtra("file_name", fileName);
        }
        // The type extra is always present and selects the command.
        action.putExtra("type", type);
        context.startService(action);
    }
}
