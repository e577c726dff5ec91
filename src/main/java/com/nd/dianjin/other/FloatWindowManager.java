/*
 * A singleton that owns a floating FloatView, a Handler on the main looper, and a Timer that runs
 * RefreshTask every second. Construction sets up the handler, then the view (its background comes
 * from a cached image URL or a bundled fallback), then the task. start posts message 110 and
 * schedules the task once. destroy clears the singleton, cancels the task and timer, and posts
 * 111. updatePosition posts 122 carrying a Point. The handler, the task and the click listener all
 * receive this manager, which exposes package-private state and checks for which app and activity
 * are on top.
 */
package com.nd.dianjin.other;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.ui.widget.floatview.FloatView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile FloatWindowManager instance = null;
    /**
     * Class names compared exactly against the top activity in isOfferActivityOnTop.
     */
    private static final String offerActivities[] = {
            "com.nd.dianjin.activity.OfferAppActivity",
            "com.nd.dianjin.activity.DownloadManagerActivity",
            "com.nd.dianjin.activity.DianJinMarketActivity",
            "com.nd.dianjin.activity.DetailActivity"
    };

    Context appContext;
    Handler handler;
    private boolean started = false;
    /** 定时刷新任务 */
    private TimerTask refreshTask;
    /** 用于调度TimerTask */
    private Timer timer;
    FloatView floatView;
    boolean visible = true;
    DianJinPlatform.OfferWallStyle style = DianJinPlatform.OfferWallStyle.ORANGE;
    /**
     * The key, in the flowview_share preferences, that holds the image URL for the float view's
     * background.
     */
    public static String imageUrlKey = "float_view";

    private FloatWindowManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // Activity that was passed in.
        appContext = context.getApplicationContext();
        initHandler();
        initFloatView();
        initTasks();
    }

    public void setStyle(DianJinPlatform.OfferWallStyle style) {
        if (style != null) {
            this.style = style;
        }
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        // Repeated calls do nothing until destroy resets started.
        if (!started) {
            started = true;
            handler.obtainMessage(110).sendToTarget();
            try {
                /**
                 * 已调度过的任务再次调度会抛出异常，只在未执行过时调度
                 */
                if (refreshTask.scheduledExecutionTime() == 0) {
                    timer.schedule(refreshTask, 0,
                            1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void destroy() {
        if (instance != null) {
            instance = null;
        }
        // After destroy, the next getInstance call builds a new manager with its own view,
        // handler, timer and task.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (floatView != null) {
            started = false;
            handler.obtainMessage(111).sendToTarget();
        }
    }

    /**
     * Position changes go through the main-thread handler, so callers on any thread can use this.
     */
    public void updatePosition(int x, int y) {
        if (handler != null) {
            Message msg = handler.obtainMessage(122);
            msg.obj = new Point(x, y);
            handler.sendMessage(msg);
        }
    }

    public void setVisible(boolean visible) {
        // Only records the flag; this call does not change the view.
        this.visible = visible;
    }

    private void initTasks() {
        if (refreshTask == null) {
            refreshTask = new RefreshTask(this);
        }
        if (timer == null) {
            timer = new Timer();
        }
    }

    private void initFloatView() {
        floatView = new FloatView(appContext);
        SharedPreferences preferences = DianJinPlatform.sContext.getSharedPreferences("flowview_share", Context.MODE_PRIVATE);
        String imageUrl = preferences.getString(imageUrlKey, "");
        // Uses the bundled image when no URL is stored or its bitmap is not cached, and starts
        // preloading the URL so a later construction can find it in the cache. Otherwise the
        // cached bitmap becomes the background.
        if (TextUtils.isEmpty(imageUrl) || ImageLoader.getInstance(appContext, "dianjin_cat_x.png").getCachedBitmap(imageUrl) == null) {
            floatView.setBackgroundDrawable(DrawableHelper.loadDrawable(appContext, "dianjin_cat_x.png"));
            ImageLoader.getInstance(appContext, "dianjin_cat_x.png").preload(imageUrl);
        } else {
            floatView.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance(appContext, "dianjin_cat_x.png").getCachedBitmap(imageUrl)));
        }
        floatView.setOnClickListener(new FloatClickListener(this));
    }

    private void initHandler() {
        Looper mainLooper = Looper.getMainLooper();
        // Bound to the main looper, so messages posted from the Timer thread are handled on the UI
        // thread.
        handler = new FloatHandler(this, mainLooper);
    }

    /**
     * Returns true only on the first call for this app's preferences and stores false at the same
     * time; commit writes synchronously before returning.
     */
    final boolean consumeFirstSetFlag() {
        SharedPreferences preference = appContext.getSharedPreferences(
                "flowview_share", Context.MODE_PRIVATE);
        boolean first = preference.getBoolean(
                "first_set_position", true);
        if (first) {
            SharedPreferences.Editor edit = preference.edit();
            edit.putBoolean("first_set_position", false);
            edit.commit();
        }
        return first;
    }

    /**
     * 当前APP是否在前台运行
     */
    final boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry is the most recently active task; an empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks.isEmpty()) {
            return false;
        }
        if (!tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            return false;
        }
        return true;
    }

    final boolean isOfferActivityOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks.isEmpty()) {
            return false;
        }

        // Compares the class name of the top task's visible activity with each entry in
        // offerActivities.
        String name = tasks.get(0).topActivity.getClassName();
        for (String str : offerActivities) {
            if (str.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
