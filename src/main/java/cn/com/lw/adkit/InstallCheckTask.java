/*
 * Timer task that checks one package name against the ad records kept by Tracker and, when a
 * record exists, closes out its install. A null record makes the run do nothing. Status updating,
 * the notification and the report happen only when a coo id exists. Marking the file installed,
 * notifying ListenerRegistry and removing the record happen for every found record.
 */
package cn.com.lw.adkit;

import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import cn.com.lw.adk.c.Tracker;

import java.io.File;
import java.util.TimerTask;

class InstallCheckTask extends TimerTask {
    final String packageName;
    final KR manager;

    InstallCheckTask(KR mgr, String packageName) {
        manager = mgr;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        AdBody apk = Tracker.findRecord(manager.context, packageName);
        if (apk != null) {
            if (AppUtils.getCooId(manager.context) != null) {
                // Writes status 5 for this advert; the returned int decides both branches below: a
                // notification from 4 upward, and a report at exactly 4.
                int oldState = AppUtils.updateStatus(AppUtils
                        .getCooId(manager.context), apk.advertId,
                        5, false, apk.mode);
                if (oldState >= 4) {
                    Intent i = AppUtils.getLaunchIntent(
                            manager.context, packageName);
                    // A missing launch intent is replaced by an empty Intent, so the notification
                    // always gets one.
                    if (i == null)
                        i = new Intent();
                    NetworkHelper.showNotification(manager.context,
                            android.R.drawable.ic_menu_agenda,
                            "\u5B89\u88C5\u5B8C\u6210", apk.advertId, Notification.FLAG_AUTO_CANCEL,
                            i, apk.apkName, -1, apk.mode);
                }
                if (oldState == 4) {
                    new AdReporter(manager.context).report(
                            apk.advertId + ",5;", apk.mode);
                }
            }
            Log.d("k_log", "installed!");
            // If markInstalled returns false, the stored file is deleted from a folder named after
            // the advert id under the app's data directory.
            if (!AppUtils.markInstalled(manager.context,
                    AppUtils.getFileName(apk),
                    apk.advertId, true, apk.mode))
                new File("/data/data/"
                        + manager.context.getPackageName() + "/" + apk.advertId
                        + "/" + AppUtils.getFileName(apk)).delete();
            ListenerRegistry.notifyInstalled(apk);
            Tracker.removeRecord(manager.context, apk);
        }
    }
}
