/*
 * Stops background packages of other apps and reports the outcome in a toast. All the work runs
 * from the constructor. It samples available memory, calls restartPackage on each package of every
 * process less important than a service, skipping the app's own package, then samples again. The
 * toast shows how many packages were handled and the change in free megabytes, or a separate
 * message when none were.
 */
package cn.com.lw.adkit;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

public class MemoryCleaner {

    private Context context;

    public MemoryCleaner(Context context) {
        this.context = context;
        // Cleaning starts as soon as the object is built, so creating a MemoryCleaner is the whole
        // call.
        cleanBackgroundProcesses();
    }

    private void cleanBackgroundProcesses() {

        long before = getAvailableMemoryMb(this.context);
        ActivityManager activityManager = (ActivityManager) this.context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> app = activityManager
                .getRunningAppProcesses();

        if (app != null) {
            int count = 0;
            for (int i = 0; i < app.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = app.get(i);
                String[] pkgList = info.pkgList;
                // A larger importance number means a less important process, so foreground,
                // visible and service processes are left running.
                if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    for (int j = 0; j < pkgList.length; j++) {
                        if (!pkgList[j].equals(this.context.getPackageName())) {
                            activityManager.restartPackage(pkgList[j]);
                            // count goes up once per package, so a process hosting three packages
                            // adds three.
                            count++;
                        }
                    }
                }
            }
            long after = getAvailableMemoryMb(this.context);
            // Difference of two whole-megabyte samples; 812 before and 845 after gives 33.
            long cleanMem = (after - before);
            StringBuilder sb = new StringBuilder();
            if (count != 0) {
                sb.append("轻轻地我走了").append("\n");
                sb.append("带走了" + count + "个进程，");
                sb.append("腾出了" + cleanMem + "M内存空间");

                Toast.makeText(this.context, sb.toString(), 3000).show();
            } else {
                Toast.makeText(this.context, "手机性能已达最佳", 3000).show();
            }
        }
    }

    public long getAvailableMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division truncates to whole megabytes: 1,610,612,736 bytes gives 1536.
        return mi.availMem / (1024 * 1024);
    }
}
