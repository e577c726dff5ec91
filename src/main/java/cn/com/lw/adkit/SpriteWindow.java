/*
 * Floating, draggable sprite drawn over other apps as a TYPE_PHONE overlay, in two kinds: type 1
 * (leaf) shows still icons, and type 0 (clear) plays time-of-day and weekday frame animations and
 * listens for time broadcasts. getInstance keeps one static window per kind and sets the static
 * context and WindowManager that the constructor and every method read. Touches drive the flow:
 * down records offsets and shows the FloatWindow targets, move drags and tracks the close and
 * clear targets, and up either taps, docks to an edge, removes the sprite or plays the clearing
 * animation. Delayed steps are posted as small task objects to handler.
 */
package cn.com.lw.adkit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lw.adk.download.DownloadRegistry;
import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.adk.c.Logger;

import java.util.Calendar;

public class SpriteWindow extends LinearLayout {
    /**
     * Leaf window, built lazily by getInstance on the first request with type 1.
     */
    protected static SpriteWindow leafInstance;
    /**
     * Shared window for every requested type other than 1.
     */
    protected static SpriteWindow clearInstance;
    static WindowManager windowManager = null;
    private static int leafType = 1;
    private static int clearType = 0;
    // 靠边吸附的判定距离
    private static int edgeMargin = 50;
    /**
     * Theme read from the stored config; 1 swaps drawable ids in mapDrawableId and the prompt
     * word.
     */
    public static int themeIndex = 0;
    protected static String appLabel = "APP精品推荐";
    static Context appContext;
    /**
     * Set while the finger is over the clear target, so the vibration fires once per entry instead
     * of on each move.
     */
    private boolean inClearZone = false;
    /**
     * Same one-shot flag for the close target, guarding its vibration and toast.
     */
    private boolean inCloseZone = false;
    TextView tvLabelRight;
    TextView tvLabelLeft;
    /**
     * Cleared once a move passes the tap thresholds; set back to true on every down.
     */
    private boolean clickable = true;
    /**
     * When set, a tap runs this action instead of toggling the app list.
     */
    private ActionCallback clickAction;
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Grab point inside the view at down; subtracting it from raw coordinates keeps that point
     * under the finger while dragging.
     */
    private float downOffsetX;
    private float downOffsetY;
    /**
     * Raw position at down, compared with the release position to tell a tap from a drag.
     */
    private float downX;
    private float touchY;
    /**
     * Last raw X; attachToEdge and dockToEdge overwrite it with 0 or the screen width.
     */
    float touchX;
    private FrameLayout iconContainer;
    ImageView ivIcon;

    FrameLayout container;
    WindowManager.LayoutParams params = null;
    private String promptText = "酷仔";
    boolean isDocked = true;
    Handler handler;
    /**
     * -1 means not yet measured; onTouchEvent then computes the vertical gap between raw Y and the
     * window position.
     */
    private int manualOffset = -1;

    // 1~7 对应周日至周六
    int dayOfWeek = 1;
    /**
     * Registered only for the clear kind, in registerTimeReceiver.
     */
    BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);

    /**
     * Its duration is set to 900 ms on release, matching the 900 ms delay before RemoveSpriteTask
     * runs.
     */
    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    // 上次点击时间
    private long lastTapTime = 0L;
    private CountDownTimer hideTimer = null;

    /**
     * Posted 42 ms after a drop on the clear target.
     */
    Runnable pulseTask = new DragSettleTask(this);

    /**
     * Stamps the last hint toast so it shows at most once every 1.5 s.
     */
    private long lastActionTime = System.currentTimeMillis();

    private int type;

    /**
     * Reset to 0 whenever the current-hour animation is shown.
     */
    int animStep;
    int pendingCount = 0;
    // 0 显示时段动画，1 显示星期动画
    int showState = 0;
    /**
     * Cleared each time showFrameDelayed starts a frame.
     */
    boolean paused = false;

    /**
     * Returns the window for the kind, creating it on first use. The static context and
     * WindowManager are replaced on every call, even when a cached window is returned.
     */
    public static SpriteWindow getInstance(Context app, int type) {
        SpriteWindow.appContext = app;
        windowManager = (WindowManager) SpriteWindow.appContext
                .getApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
        if (type == leafType) {
            if (SpriteWindow.leafInstance == null) {
                SpriteWindow.leafInstance = new SpriteWindow(app, type);
            }
            return SpriteWindow.leafInstance;
        } else {
            if (clearInstance == null) {
                clearInstance = new SpriteWindow(app, type);
            }
            return clearInstance;
        }
    }

    /**
     * Slot 1 to 10 from hourToSlot, set in registerTimeReceiver; showCurrentHour plays animation
     * hourSlot + 30.
     */
    int hourSlot;
    /**
     * Length of the ShowDelayTimer in seconds; 0 turns the timer off. Overwritten from
     * config.style.
     */
    private int idleSeconds = 1800;
    private float downY;

    /**
     * Builds the views, reads theme and texts from the stored config, picks the starting position
     * per kind and adds itself to the window manager at the end, so every construction adds a
     * window.
     */
    public SpriteWindow(Context context, int type) {
        super(context);
        AdBody config = AppUtils.loadConfig(context);
        themeIndex = config.type;
        appLabel = config.title;
        promptText = (themeIndex == 0) ? "酷仔" : "酷妹";
        idleSeconds = config.style;

        this.handler = new Handler();

        setOrientation(LinearLayout.HORIZONTAL);

        // Children go in order tvLabelRight, icon, tvLabelLeft; attachToEdge shows at most one
        // label, chosen by screen half.
        this.tvLabelRight = new TextView(appContext);
        this.tvLabelRight.setText("");
        this.tvLabelRight.setTextColor(0xff48830c);
        this.addView(this.tvLabelRight);

        this.iconContainer = new FrameLayout(appContext);
        this.ivIcon = new ImageView(appContext);
        this.ivIcon.setPadding(0, 5, 0, 0);

        this.container = new FrameLayout(appContext);
        ImageView image1 = new ImageView(appContext);

        ImageView image2 = new ImageView(appContext);

        // image2 is added first so image1 is drawn over it; image2 gets the endless rotation
        // below.
        this.container.addView(image2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.container.addView(image1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With 0 this only hides the container and cancels any timer; no countdown starts.
        startHideCountdown(0);

        this.iconContainer.addView(this.container, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.iconContainer.addView(this.ivIcon, iconParams);
        image2.setImageDrawable(BitmapDrawables.getDrawable(context, 42));
        image1.setImageDrawable(BitmapDrawables.getDrawable(context, 43));

        // One full turn every 1.5 s around the image's centre, repeated without end.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        image2.startAnimation(anim);
        this.addView(this.iconContainer);

        this.tvLabelLeft = new TextView(appContext);
        this.tvLabelLeft.setText("");
        this.tvLabelLeft.setTextColor(0xff48830c);
        this.addView(this.tvLabelLeft);

        // Replaces the static default of 50 with 30 dp in pixels, shared by both windows.
        edgeMargin = AppUtils.dpToPx(appContext, 30);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();

        this.type = type;

        params = new WindowManager.LayoutParams();
        if (type == leafType) {
            Drawable img = BitmapDrawables.getDrawable(appContext, 22);
            ivIcon.setImageDrawable(img);
        } else if (type == clearType) {
            registerTimeReceiver();
        }
        // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the sprite reach the windows
        // below while the sprite still gets its own.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // LEFT|TOP makes params.x and params.y offsets from the top-left corner, which the drag
        // and docking code assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        if (type == leafType) {
            // Leaf starts at x equal to the screen width, a ninth of the way down: on a 1280 px
            // tall screen, y = 142.
            params.x = width;
            params.y = height / 9;
        } else if (type == clearType) {

            params.x = 0;
            // Clear starts at the left edge, three quarters down: 1280 px tall gives (1280 / 4) *
            // 3 = 960.
            params.y = (height / 4) * 3;

            DownloadRegistry.getInstance(appContext);
            String networkType = NetworkHelper.getNetworkTypeName(appContext);
            // 仅在 wifi/3gnet/ctnet 网络下延迟执行
            if ("wifi".equalsIgnoreCase(networkType)
                    || "3gnet".equalsIgnoreCase(networkType)
                    || "ctnet".equalsIgnoreCase(networkType)) {
                // Runs on the main handler after 10 s; on other networks nothing is scheduled.
                this.handler.postDelayed(new FramePreloadTask(this), 10000);
            }
        }

        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;

        // Both companion windows are created before this view is added; in the touch code window 1
        // is the clear target and window 2 the close target.
        FloatWindow.getInstance(appContext, 1);

        FloatWindow.getInstance(appContext, 2);

        windowManager.addView(this, params);
        // showDayAnim adds 10 to this, so a Wednesday (4) plays animation 14.
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * On the home screen the close target appears, plus the clear target for non-leaf kinds unless
     * clear-RAM is switched off. Elsewhere only the clear target appears, with a hint toast at
     * most once per 1.5 s and only when FloatWindow reports its window added.
     */
    private void clearOnTouchDown(FloatWindow head) {
        if (AppUtils.isLauncherOnTop(appContext)) {
            FloatWindow.getInstance(appContext, 2).show();
            if (!KAM.getInstance().getCloseClearRAM()
                    && type != leafType) {
                FloatWindow.getInstance(appContext, 1).show();
            }
        } else {
            if (!KAM.getInstance().getCloseClearRAM()
                    && type != leafType && head != null) {
                head.show();
                if (FloatWindow.windowAdded
                        && System.currentTimeMillis() - lastActionTime > 1500) {
                    lastActionTime = System.currentTimeMillis();
                    // An InflateException from the toast is swallowed so touch handling continues.
                    try {
                        Toast.makeText(appContext,
                                "拖动" + promptText + "到叶子上可优化手机内存", 1000).show();
                    } catch (InflateException e) {
                    }
                }
            }
        }
    }

    /**
     * Called on each move; entering a target vibrates 100 ms once, because the inside flag stays
     * set until the finger leaves.
     */
    private void checkDragZones(FloatWindow head) {
        if (AppUtils.isLauncherOnTop(appContext)) {
            FloatWindow close = FloatWindow.getInstance(appContext, 2);
            Rect r = close.getRect(2);
            if (r.contains((int) touchX, (int) touchY)) {
                if (!inCloseZone) {
                    inCloseZone = true;
                    Vibrator vibrator = (Vibrator) appContext
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                    if (type == clearType) {
                        Toast.makeText(appContext, "放开手将移除" + promptText, 1500)
                                .show();
                    } else {
                        Toast.makeText(appContext, "放开手将移除酷悬.", 1500).show();
                    }
                }
            } else {
                inCloseZone = false;
            }
        }

        if (!KAM.getInstance().getCloseClearRAM()
                && type != leafType && head != null) {
            Rect r = head.getRect(1);
            if (r.contains((int) touchX, (int) touchY)) {
                if (!inClearZone) {
                    inClearZone = true;
                    head.updateIconView();
                    Vibrator vibrator = (Vibrator) appContext
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
            } else {
                inClearZone = false;
                // Runs on every move outside the clear target, not only on the move that leaves
                // it.
                head.hideIconView();
            }
        }
    }

    /**
     * Layout errors, such as the view not being attached, are ignored.
     */
    final void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        try {
            windowManager.updateViewLayout(this, params);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on ACTION_UP. A drop on the close target fades the sprite for 900 ms, then
     * RemoveSpriteTask removes it. A drop on the clear target centres the sprite, plays animation
     * 101, makes it untouchable and hides it after 900 ms. Otherwise the targets are hidden.
     */
    private void releaseOnClearZone(FloatWindow head) {
        fadeOut.setDuration(900);

        if (AppUtils.isLauncherOnTop(appContext)) {
            final FloatWindow close = FloatWindow.getInstance(appContext, 2);
            Rect r = close.getRect(2);
            if (r.contains((int) touchX, (int) touchY)) {
                close.fadeHeadView();
                if (ivIcon != null) {
                    ivIcon.startAnimation(fadeOut);
                }
                handler.postDelayed(new RemoveSpriteTask(this), 900);
            } else {
                FloatWindow.getInstance(appContext, 2).hide();
            }
        } else {
            FloatWindow.getInstance(appContext, 2).hide();
        }

        if (!KAM.getInstance().getCloseClearRAM()
                && type != leafType && head != null) {
            Rect r = head.getRect(1);
            if (r.contains((int) touchX, (int) touchY)) {
                // 3 * 14 = 42 ms.
                handler.postDelayed(pulseTask, 3 * 14);
                head.updateHeadView();
                loadAnimation(101);
                // Centres horizontally from the last measured width: a 720 px screen with
                // viewWidth 73 gives x = 360 - 36 = 324.
                moveTo((screenWidth / 2) - viewWidth / 2, params.y);
                // Assigned rather than OR-ed, so NOT_TOUCHABLE replaces the earlier NOT_FOCUSABLE
                // and NOT_TOUCH_MODAL bits.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                try {
                    windowManager.updateViewLayout(this, params);
                } catch (Exception e) {
                }
                handler.postDelayed(new HideLeafTask(this), 900);
            } else {
                head.hide();
            }
        }
    }

    /**
     * Ignores taps within 300 ms of the last accepted one. Runs clickAction if set. Otherwise it
     * opens the app list when neither BActivity nor KActivity has a current activity, and finishes
     * whichever is open, so repeated taps toggle the list.
     */
    private void handleTap() {
        // The first tap also stamps lastActionTime, which delays the first hint toast.
        if (lastTapTime == 0)
            lastActionTime = System.currentTimeMillis();

        if (Math.abs(System.currentTimeMillis() - lastTapTime) >= 300) {
            lastTapTime = System.currentTimeMillis();
            // Makes the touch offset be measured again on the next event.
            manualOffset = -1;
            if (clickAction != null) {
                clickAction.onAction();
            } else {

                Activity listActivity = BActivity.getCurrent();
                Activity askActivity = KActivity.getCurrent();
                if (listActivity == null && askActivity == null) {
                    openAppList();
                    startHideCountdown(0);
                } else {
                    if (listActivity != null)
                        listActivity.finish();
                    if (askActivity != null)
                        askActivity.finish();
                }
            }
        }
    }

    /**
     * Starts KAM.mBActivity in a new task, which a non-activity context needs. When a coo id
     * exists it records status 1 under -11 for leaf or -12 for clear. For non-leaf kinds it plays
     * the weekday animation and restarts the animation after 2 s.
     */
    private void openAppList() {
        Logger.log("showAppList");
        Intent i = new Intent();
        i.setClass(appContext, KAM.mBActivity);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(i);
        if (AppUtils.getCooId(appContext) != null) {
            if (type == leafType) {
                AppUtils.updateStatus(
                        AppUtils.getCooId(appContext),
                        -11, 1, false, 0);
            } else if (type == clearType) {
                AppUtils.updateStatus(
                        AppUtils.getCooId(appContext),
                        -12, 1, false, 0);
            }
        }

        if (type != leafType) {
            showDayAnim(dayOfWeek);
            handler.postDelayed(new AnimationRestartTask(this), 2000);
        }
    }

    // 窗口跟随手指移动
    private void moveWithFinger() {
        // Grabbing 20 px into the view at raw x 300 puts params.x at 280.
        params.x = (int) (touchX - downOffsetX);
        params.y = (int) (touchY - downOffsetY);
        try {
            windowManager.updateViewLayout(this, params);
        } catch (Exception e) {
        }
    }

    /**
     * Default 73 px until loadAnimation measures a frame; used to centre the sprite.
     */
    int viewWidth = 73;

    private void showCurrentHour() {
        showAnimation(hourSlot);
        animStep = 0;
    }

    private void showLeafIcon() {
        Drawable img = BitmapDrawables.getDrawable(appContext, 21);
        ivIcon.setImageDrawable(img);

    }

    private void showDefaultIcon() {
        Drawable img = BitmapDrawables.getDrawable(appContext, 22);
        ivIcon.setImageDrawable(img);
    }

    /**
     * Calendar.HOUR runs 0 to 11, so adding 12 for PM gives 0 to 23: 3 PM gives 15, noon gives 12
     * and midnight 0.
     */
    public int getHourOfDay()
    {
        Calendar ct = Calendar.getInstance();
        int h12 = ct.get(Calendar.HOUR);
        int amPm = ct.get(Calendar.AM_PM);
        if (amPm == Calendar.PM)
            h12 += 12;
        return h12;

    }

    int viewHeight = 100;

    /**
     * Hour slots use animation ids offset by 30, so slot 6 loads 36.
     */
    public void showAnimation(int hour) {
        int slot = hour + 30;

        loadAnimation(slot);
        applyFrame(slot);
    }

    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
        try {
            windowManager.updateViewLayout(this, params);
        } catch (Exception e) {
        }
    }

    /**
     * When FrameAnimationLoader has no animation for the id, it falls back to the still bitmap
     * from mapDrawableId(23). Both paths size ivIcon to two thirds of the source size, treated as
     * dp. Only the animated path stores that size in viewWidth and viewHeight and starts the
     * animation afterwards.
     */
    public void loadAnimation(int drawableId) {
        AnimationDrawable data = FrameAnimationLoader.getInstance(appContext).getAnimation(
                drawableId);
        if (data == null) {
            int anId = mapDrawableId(23);
            Bitmap curBitmap = BitmapDrawables.getBitmap(appContext, anId);
            if (curBitmap != null) {
                // A 150 x 120 bitmap gives dpToPx(100) by dpToPx(85); here the extra 5 is added
                // before dp conversion, while the animated branch adds it after.
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                        AppUtils.dpToPx(appContext,
                                (int) (curBitmap.getWidth() * 1 / 1.5f)),
                        AppUtils.dpToPx(appContext,
                                (int) (curBitmap.getHeight() * 1 / 1.5f) + 5));
                ivIcon.setLayoutParams(layout);

                Drawable curDrawable = BitmapDrawables.getDrawable(appContext, anId);
                ivIcon.setImageDrawable(curDrawable);
                layout = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layout.gravity = Gravity.LEFT;
                container.setLayoutParams(layout);
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                try {
                    windowManager.updateViewLayout(this, params);
                } catch (Exception e) {
                }
            }
        } else {
            int frameWidth = FrameAnimationLoader.getInstance(appContext).getFrameWidth(drawableId);
            int frameHeight = FrameAnimationLoader.getInstance(appContext).getFrameHeight(drawableId);
            viewWidth = AppUtils.dpToPx(appContext,
                    (int) (frameWidth * 1 / 1.5f));
            viewHeight = AppUtils.dpToPx(appContext,
                    (int) (frameHeight * 1 / 1.5f)) + 5;
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    viewWidth, viewHeight);
            ivIcon.setLayoutParams(layout);
            layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.LEFT;
            ivIcon.setImageDrawable(data);
            container.setLayoutParams(layout);
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            try {
                windowManager.updateViewLayout(this, params);
            } catch (Exception e) {
            }
            // Posted to the view's queue, so it runs after the drawable and layout updates above.
            ivIcon.post(new AnimationStartTask(this, data));
        }
    }

    final void applyFrame(int drawableId) {
        switch (drawableId) {
            default:
                return;
        }
    }

    /**
     * Type 1 reloads theme, title, prompt and idle time from the stored config. A hidden clear
     * window restarts animation 1 with a follow-up message after 2 s. The window always ends up
     * visible.
     */
    public void refreshConfig(int type) {
        if (appContext != null && type == 1) {
            AdBody config = AppUtils.loadConfig(appContext);
            themeIndex = config.type;
            appLabel = config.title;
            promptText = (themeIndex == 0) ? "酷仔" : "酷妹";
            idleSeconds = config.style;
        }
        if (getVisibility() == View.GONE && this.type == clearType) {
            showFrameDelayed(1, 2000);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the container and cancels any running timer. A new ShowDelayTimer of
     * idleSeconds, ticking each second, starts only for non-leaf kinds when both the argument and
     * idleSeconds are non-zero. The argument is only tested against zero; the length comes from
     * idleSeconds.
     */
    public synchronized void startHideCountdown(int delaySeconds) {
        container.setVisibility(View.INVISIBLE);
        if (hideTimer != null)
            hideTimer.cancel();
        if (type != leafType && delaySeconds != 0 && idleSeconds != 0) {
            hideTimer = new ShowDelayTimer(this, idleSeconds * 1000, 1000L)
                    .start();
        }
    }

    /**
     * Pins the window to x = 0 or the screen width at the given y, and keeps touchX matching.
     */
    public void dockToEdge(boolean left, int y) {
        if (left) {
            params.x = 0;
            touchX = 0;
        } else {
            params.x = this.screenWidth;
            touchX = this.screenWidth;
        }
        params.y = y;

        try {
            windowManager.updateViewLayout(this, params);
        } catch (Exception e) {
        }
    }

    /**
     * Docks when x lies within edgeMargin of an edge: the left edge uses the wave-left animation
     * and bitmap 19 (35 in theme 1), the right edge wave-right and 20 (36). With a 720 px screen
     * and a 60 px margin, 40 docks left, 690 docks right, and 300 returns false and changes
     * nothing. It also returns false when the still bitmap is missing, after the icon is already
     * set.
     */
    public boolean attachToEdge(float x) {
        mapDrawableId(19);
        int anId;
        AnimationDrawable anim;

        if (x < edgeMargin) {
            touchX = 0;
            isDocked = true;
            anId = mapDrawableId(19);
            anim = FrameAnimationLoader.getInstance(appContext).loadWaveLeftAnimation(
                    themeIndex);
        } else if (x > screenWidth - edgeMargin) {
            touchX = screenWidth;
            isDocked = true;
            anId = mapDrawableId(20);
            anim = FrameAnimationLoader.getInstance(appContext).loadWaveRightAnimation(
                    themeIndex);
        } else {
            isDocked = false;
            return isDocked;
        }
        Bitmap curBitmap = BitmapDrawables.getBitmap(appContext, anId);

        if (anim == null) {
            ivIcon.setImageBitmap(curBitmap);
        } else {
            ivIcon.setImageDrawable(anim);
        }
        if (curBitmap == null) {
            return false;
        }
        int w = curBitmap.getWidth();
        int h = curBitmap.getHeight();
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                AppUtils.dpToPx(appContext, (int) (w / 1.5f)),
                AppUtils.dpToPx(appContext, (int) (h / 1.5f)) + 5);

        ivIcon.setLayoutParams(layout);
        layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Container gravity is the opposite of the docked side.
        if (x < edgeMargin) {
            layout.gravity = Gravity.RIGHT;
        } else if (x > screenWidth - edgeMargin) {
            layout.gravity = Gravity.LEFT;
        }
        container.setLayoutParams(layout);

        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        if (isDocked) {
            // The label shown depends on which half of the screen params.x lies in.
            if (params.x < this.screenWidth / 2) {
                tvLabelRight.setVisibility(View.GONE);
                tvLabelLeft.setVisibility(View.VISIBLE);
            } else {
                tvLabelRight.setVisibility(View.VISIBLE);
                tvLabelLeft.setVisibility(View.GONE);
            }
        }
        try {
            windowManager.updateViewLayout(this, params);
        } catch (Exception e) {
        }
        Logger.log("wmp --- ---" + params.x);
        if (anim != null) {
            ivIcon.post(new AnimationRestartTask(this));
        }

        // EdgeSnapTask runs 2 s after every successful dock.
        handler.postDelayed(new EdgeSnapTask(this), 2000);
        return isDocked;
    }

    // 将 24 小时制的小时映射为时段编号
    public int hourToSlot(int hour) {
        // 6-7 gives 1, 8 gives 2, 9-11 gives 3, 12 gives 4, 13 gives 5, 14-17 gives 6, 18 gives 7,
        // 19-22 gives 8, 23 and 0-4 give 9, and 5 gives 10; values outside 0-23 give 1.
        int slot = 1;
        if (hour >= 6 && hour <= 7) {
            slot = 1;
        } else if (hour >= 8 && hour < 9) {
            slot = 2;
        } else if (hour >= 9 && hour <= 11) {
            slot = 3;
        } else if (hour >= 12 && hour < 13) {
            slot = 4;
        } else if (hour >= 13 && hour < 14) {
            slot = 5;
        } else if (hour >= 14 && hour <= 17) {
            slot = 6;
        } else if (hour >= 18 && hour < 19) {
            slot = 7;
        } else if (hour >= 19 && hour < 23) {
            slot = 8;
        } else if (hour >= 23 && hour <= 23) {
            slot = 9;
        } else if (hour >= 0 && hour <= 4) {
            slot = 9;
        } else if (hour >= 5 && hour < 6) {
            slot = 10;
        } else {
            slot = 1;
        }
        return slot;
    }

    /**
     * Listens for minute ticks and time or zone changes, then swaps handler for an OverlayHandler.
     * The swap must come before showFrameDelayed, or message 3 would reach a plain Handler that
     * does nothing with it.
     */
    public void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        appContext.registerReceiver(timeReceiver, filter, null, null);
        handler = new OverlayHandler(this);
        hourSlot = hourToSlot(getHourOfDay());
        showFrameDelayed(1, 2000);
        Logger.log("----" + hourSlot);
    }

    /**
     * (1, 2000) plays animation 1 and queues message 3 for 2 s later; a delay of 0 sends no
     * message.
     */
    public void showFrameDelayed(int msgWhat, int delayMillis) {
        this.paused = false;
        loadAnimation(msgWhat);
        applyFrame(msgWhat);
        if (delayMillis != 0)
            handler.sendEmptyMessageDelayed(3, delayMillis);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showDayAnim(int day) {

        // Weekday animations use ids 11 to 17.
        loadAnimation(day + 10);

    }

    // 主题 1 使用另一套资源编号
    public int mapDrawableId(int baseId) {
        // Theme 1 maps 23 to 37, 20 to 36 and 19 to 35; other ids and themes pass through
        // unchanged.
        int drawableId = baseId;
        if (themeIndex == 1) {
            switch (drawableId) {
                case 23:
                    drawableId = 37;
                    break;
                case 20:
                    drawableId = 36;
                    break;
                case 19:
                    drawableId = 35;
                    break;
            }
        }
        return drawableId;
    }

    /**
     * Always returns true, so the window keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸点与窗口坐标之间的纵向偏移
        if (manualOffset == -1) {
            // Raw Y 500, params.y 300 and in-view Y 40 give an offset of 160, so touchY becomes
            // 340.
            manualOffset = (int) (event.getRawY() - (params.y + event.getY()));
        }
        touchX = event.getRawX();
        touchY = event.getRawY() - manualOffset;
        tvLabelRight.setVisibility(View.GONE);
        tvLabelLeft.setVisibility(View.GONE);
        // Window 1 is fetched on each event and passed to the helpers as the clear target.
        FloatWindow head = FloatWindow.getInstance(appContext, 1);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickable = true;
                // Reset and then recomputed, so each down measures the offset fresh.
                manualOffset = -1;
                if (manualOffset == -1) {
                    manualOffset = (int) (event.getRawY() - (params.y + event.getY()));
                }
                if (type == clearType) {
                    showCurrentHour();
                } else if (type == leafType) {
                    showLeafIcon();
                }
                downOffsetX = event.getX();
                downOffsetY = event.getY();
                downX = touchX;
                downY = touchY;
                // Re-read on each down, so docking follows width changes such as rotation.
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                clearOnTouchDown(head);
                break;
            case MotionEvent.ACTION_UP: {
                inClearZone = false;
                inCloseZone = false;
                if (type == clearType) {
                    // Runs before moveWithFinger, so the final position uses touchX after it may
                    // have been set to 0 or the screen width.
                    attachToEdge(touchX);
                } else if (type == leafType) {
                    showDefaultIcon();
                }
                moveWithFinger();
                float dx = Math.abs(touchX - downX);
                float dy = Math.abs(touchY - downY);
                // 位移小于阈值视为点击
                if (clickable && dx < AppUtils.dpToPx(appContext, 40)
                        && dy < AppUtils.dpToPx(appContext, 13)) {
                    // A gesture is a tap only if it moved less than 40 dp across and 13 dp down,
                    // and no move event went past those limits earlier.
                    handleTap();
                }
                downOffsetY = 0.0f;
                downOffsetX = 0.0f;
                // Runs after the tap check, so a tap that ends over a target triggers both.
                releaseOnClearZone(head);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveWithFinger();
                checkDragZones(head);
                float dx = Math.abs(touchX - downX);
                float dy = Math.abs(touchY - downY);
                // Once a move passes either limit, the gesture stays a drag until the next down.
                if (dx > AppUtils.dpToPx(appContext, 40)
                        || dy > AppUtils.dpToPx(appContext, 13)) {
                    clickable = false;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
