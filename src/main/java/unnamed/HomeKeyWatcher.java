/*
 * Background thread that detects the Home screen being brought up by tailing the system log. It
 * runs logcat filtered to ActivityManager info lines and looks for the home category in each line.
 * On the first match it stops scanning, clears the log and posts an empty message to its handler.
 * Between passes the outer loop sleeps one second while running stays true. Setting scanning back
 * to true re-arms detection, and any exception while scanning ends the thread.
 */
package unnamed;

import android.os.Handler;

import cn.com.lw.LockScreenActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HomeKeyWatcher extends Thread {

    /**
     * Volatile because other threads flip it to re-arm or stop the scan loop.
     */
    public volatile boolean scanning;
    LockScreenActivity activity;
    Handler handler;
    private int sleepInterval = 1000;
    public volatile boolean running;

    public HomeKeyWatcher(LockScreenActivity mainactivity) {
        this.handler = new UnlockHandler(this);
        this.activity = mainactivity;
        running = true;
        scanning = true;
    }

    public void run() {
        try {
            // Clears old log entries so a past Home launch is not reported.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        do {
            if (!this.running)
                return;
            while (scanning) {
                try {
                    Process process = Runtime.getRuntime().exec(
                            new String[] { "logcat", "ActivityManager:I *:S" });
                    BufferedReader bufferedreader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()),
                            2048);
                    String s;
                    do {
                        if ((s = bufferedreader.readLine()) == null || !scanning)
                            break;
                        if (s.indexOf("android.intent.category.HOME") > 0) {
                            scanning = false;
                            // Clears the log again so the same matching line is not found on the
                            // next pass.
                            Runtime.getRuntime().exec("logcat -c");
                            this.handler.sendMessage(this.handler.obtainMessage());
                            break;
                        }
                    } while (true);
                    bufferedreader.close();
                    process.destroy();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }

            }
            try {
                sleep(sleepInterval);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        } while (true);
    }
}
