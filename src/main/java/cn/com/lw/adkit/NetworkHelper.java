/*
 * Static helpers for the ad kit's network work: choosing an HTTP client for the active connection,
 * posting download notifications, and starting or resuming APK downloads. startDownload checks
 * free storage, builds a DownloadTask, posts an initial notification and passes the task to
 * download(). download() either reuses a matching task from DownloadRegistry or starts the new
 * one, after which startDownload reports the event through AdReporter. createHttpClient and
 * isWapNetwork both depend on getNetworkTypeName, so WAP access points get a client routed through
 * a fixed proxy. No fields are kept, and each call queries the system services again.
 */
package cn.com.lw.adkit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.com.lw.adk.download.DownloadRegistry;
import cn.com.lw.adk.download.DownloadCallback;
import cn.com.lw.adk.download.DownloadTask;
import cn.com.lw.adk.c.Logger;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkHelper {
    /**
     * Returns null when there is no active network, so callers must check the result. A WAP access
     * point gets a client with 30 s connect and read timeouts, a 200 KB socket buffer, redirects
     * enabled and a default proxy. Any other connection gets a DefaultHttpClient with the
     * library's defaults.
     */
    protected static HttpClient createHttpClient(Context context) {
        DefaultHttpClient client = null;

        if (getNetworkTypeName(context) != null) {
            if (isWapNetwork(context)) {
                Logger.log("getNetwork proxy !!!");
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
                HttpConnectionParams.setSoTimeout(params, 30 * 1000);
                HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);
                HttpClientParams.setRedirecting(params, true);
                // The access-point name is compared ignoring case: "ctwap" selects the first proxy
                // host, and every other WAP name selects the second; both use port 80.
                HttpHost proxy = getNetworkTypeName(context).equalsIgnoreCase("ctwap") ? new HttpHost("10.0.0.200", 80): new HttpHost("10.0.0.172", 80);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                client = new DefaultHttpClient(params);
            } else {
                client = new DefaultHttpClient();
            }
        }

        return client;
    }

    /**
     * The notification ID is 200000 + id for mode 0, 800000 + id for mode 1 and 0 for any other
     * mode. For example, id 7 in mode 0 posts as 200007, and a later call with the same id and
     * mode replaces that entry. The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so
     * a matching pending intent already held by the system has its extras replaced.
     */
    protected static void showNotification(Context context, int icon, String title, int id, int flags, Intent intent, String text, int total, int mode) {
        Notification notification = new Notification(icon, "", System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags = flags;
        StringBuffer buffer = new StringBuffer();

        // Only a total from 0 to 100 inclusive adds a percentage prefix. For example, total 42
        // with text "game.apk" gives "42%    game.apk", while -1 or anything above 100 shows the
        // text alone.
        if (total > -1 && total <= 100) {
            buffer.append(total);
            buffer.append("%");
            buffer.append("    ");
        }

        buffer.append(text);
        notification.setLatestEventInfo(context, title, buffer.toString(), pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mode == 0 ? (200000 + id) : mode == 1 ? 800000 + id : 0,notification);
    }

    /**
     * Deduplicates downloads through the registry: a task that findTask matches is updated in
     * place instead of being started a second time.
     */
    protected static void download(Context context, DownloadTask dtask, DownloadCallback callback) {
        Logger.log("NetworkImpl.java downloadProxy() ");
        DownloadRegistry sm = DownloadRegistry.getInstance();
        // Falls back to the context-taking overload when the no-argument one has no instance yet.
        if (sm == null) {
            sm = DownloadRegistry.getInstance(context);
        }

        DownloadTask dt = sm.findTask(dtask);
        // A matched task is reused unless its state is 4 or 5; in those two states, or with no
        // match, the new task is started instead.
        if (dt != null&&dt.getState()!=5&&dt.getState()!=4) {
            Logger.log("dt != null  = " + dt.getState());
            // The tag is copied from the new request, and the callback is replaced even when it is
            // null. The current state is sent at once, because the reused task is not restarted
            // and so would raise no fresh start event.
            dt.setTag(dtask.getTag());
            // reset callback
            dt.setCallback(callback);

            if (callback != null) {
                callback.onStateChanged(dt, dt.getState());
            }
        } else {
            Logger.log("dt == null ");
            // On a fresh start the callback is attached only when one is given.
            if (callback != null) {
                dtask.setCallback(callback);
            }

            dtask.start();
        }
    }

    /**
     * appSize is treated as bytes and compared with free space in KB. Work happens only when there
     * is room; otherwise the user gets a toast and nothing is downloaded or reported.
     */
    protected static void startDownload(Context context, final AdBody adBody) {
        int size = adBody.appSize;
        int availsize = (int) AppUtils.getAvailableStorageKb();
        // Requires strictly more free space than the size: appSize 5242880 becomes 5120 KB, so
        // 5121 KB or more must be free. Integer division drops any remainder below 1 KB.
        if (availsize > (size / 1024)) {
            String s = AppUtils.getFileName(adBody);
            File target = AppUtils.getDownloadFile(context, s, adBody.advertId,adBody.mode);
            final DownloadTask dtask = new DownloadTask(adBody.url, target,1);
            // When downloadMode is set, the current network's access-point or type name is stored
            // on the task.
            if (adBody.downloadMode) {
                dtask.setNetworkType(getNetworkTypeName(context));
            }

            // display notification
            dtask.setTag(Integer.valueOf(-2));
            // The tag -2 set just above marks this task. The notification shows 0% with the APK
            // name right away, before download() is called.
            showNotification(context,android.R.drawable.stat_sys_download, "正在下载...", adBody.advertId, Notification.FLAG_AUTO_CANCEL,new Intent(), adBody.apkName, 0, adBody.mode);
            download(context, dtask, new DownloadListener(context, adBody, null));
            AdReporter reporter = new AdReporter(context);
            // The report string is the advert ID followed by ",3;", for example "15,3;" for advert
            // 15, sent with the ad's mode.
            reporter.report(adBody.advertId + ",3;",adBody.mode);
            return;

        } else {
            // The toast tells the user that SD-card space is insufficient or the card is not
            // mounted, and suggests disconnecting USB and retrying.
            Toast.makeText(context, "您手机SD卡存储空间不足，或者没有挂载SDcard，没法保存下载内容！\n如果您手机正在连接着USB，可以试试断开USB连接，然后重新下载！",3000).show();
            return;
        }
    }

    /**
     * Exact, case-sensitive match against four WAP access-point names; a null name, meaning no
     * active network, counts as not WAP.
     */
    protected static boolean isWapNetwork(Context context) {
        String nwork = getNetworkTypeName(context);
        Logger.log("getNetworkExtrakInfo  -- " + nwork);
        return nwork != null ? (((nwork.compareTo("cmwap") == 0) || (nwork.compareTo("3gwap") == 0))|| (nwork.compareTo("uniwap") == 0)|| (nwork.compareTo("ctwap") == 0)) : false;
    }

    /**
     * Returns null when there is no active network. A mobile connection with extra info yields its
     * access-point name, and everything else yields the type name.
     */
    protected static String getNetworkTypeName(Context context) {
        ConnectivityManager conm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conm.getActiveNetworkInfo();
        if (null == ni) {
            return null;
        }

        // 移动网络报接入点名（cmwap、3gnet 等），其他报类型名（WIFI）
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.getExtraInfo() != null) {
            return ni.getExtraInfo();
        }
        return ni.getTypeName();
    }

}
