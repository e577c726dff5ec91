/*
 * A full-screen lock screen that draws a LockScreenView whose central picture the user drags onto
 * one of five shortcut areas or out of the centre area. On release, dispatchSelection either shows
 * a numeric password dialog, switches to the LockPatternView pattern screen, or unlocks by
 * finishing or launching a shortcut. The inMaze flag decides which touch branch runs. The animator
 * and home-key watcher threads are steered only through their public flags, which the lifecycle
 * methods toggle. Most behaviour comes from the SharedPreferences held by settings, so settings
 * must exist before any other method runs.
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.AppHelper;
import unnamed.HomeKeyWatcher;
import unnamed.LockPatternView;
import unnamed.LockScreenView;
import unnamed.PasswordConfirmListener;
import unnamed.RefreshThread;
import unnamed.ResetTimerTask;
import unnamed.ShowKeyboardTask;

public class LockScreenActivity extends Activity {

	public LockPatternView mazeView;
	public LockScreenView lockView;
	RefreshThread animator;
	Dialog passwordDialog;
	/**
	 * True means the next time the picture leaves the centre area it vibrates once; it is re-armed
	 * when the picture is back inside.
	 */
	boolean vibrateArmed = true;
	public ContentResolver resolver;
	public String packageName;
	public AppHelper settings;
	public EditText passwordInput;
	/**
	 * Bitmaps collected here are recycled and the list cleared in onDestroy.
	 */
	public List bitmaps = new ArrayList();
	public InputMethodManager inputMethodManager;
	Vibrator vibrator;
	/**
	 * When true, touches and the back key go to the pattern screen instead of the drag screen.
	 */
	boolean inMaze;
	String passwordType;
	String password;
	/**
	 * Stays 0 if the reflective lookup fails, in which case touch Y is not shifted.
	 */
	public int statusBarHeight;
	HomeKeyWatcher worker;
	/**
	 * Records whether onPause stopped a running animation, so onResume restarts it only in that
	 * case.
	 */
	boolean resumeAnimation;

	@Override
	public void onAttachedToWindow() {
		// 仅当设置中的双重锁屏被禁用时才使用typeKeyguard
		if (!settings.prefs.getBoolean("doubleKeyguard", false)) {
			// Any exception from setType is printed and the window keeps its current type.
			try {
				getWindow().setType(
						WindowManager.LayoutParams.TYPE_KEYGUARD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onAttachedToWindow();
	}

	// 从com.android.internal.R.dimen.status_bar_height得到状态栏高度
	private void readStatusBarHeight() {
		try {
			// Reads the integer resource id stored in the internal dimen class by reflection, then
			// converts it to pixels for this display.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created before anything reads prefs here, and before onAttachedToWindow, which also
		// reads it.
		settings = new AppHelper(this);
		readStatusBarHeight();
		
		// 双重锁屏时给窗口加上解除系统锁屏的标志
		if (settings.prefs.getBoolean("doubleKeyguard", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		packageName = getPackageName();
		resolver = getContentResolver();
		applyScreenTimeout();
		lockView = new LockScreenView(this, this);
		setContentView(lockView);
		
		// 启动动画线程
		animator = new RefreshThread(lockView);
		// The thread is never joined; onPause, onResume and onDestroy only flip its animating and
		// running flags.
		animator.start();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// 初始化密码
		passwordType = settings.prefs.getString(getString(settings.getResourceId("string", "passwordType")), "0");
		password = settings.prefs.getString(getString(settings.getResourceId("string", "password")), "");
		if (passwordType.equals("2")) {
			if (!password.equals("")) {
				if(password.startsWith("maze"))
					mazeView = new LockPatternView(this, 0);
			} 
		}
		
		// worker stays null on older platforms without doubleKeyguard, which is why every later
		// use checks it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
				|| settings.prefs.getBoolean("doubleKeyguard", false)) {
			// 开启处理home键的线程
			worker = new HomeKeyWatcher(this);
			worker.start();
		}
		System.out.println("LockScreenActivity onCreate");
	}

	// 应用自定义的屏幕超时时间，未设置时写回系统当前值
	private void applyScreenTimeout() {
		try {
			// The timeout is stored as a string preference. For example, "30000" writes 30000 to
			// the system setting. "0" or a missing value writes back the current system timeout,
			// or 0 if that setting is not found.
			int x = Integer.valueOf(settings.prefs.getString(getString(settings
							.getResourceId("string", "timeOut")), "0"));
			if (x == 0) {
				try {
					x = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			}
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, x);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("LockScreenActivity onDestroy");
		// 停止振动
		if (vibrator != null)
			vibrator.cancel();
		// The receiver comes from lockView, so this must run before lockView is set to null below.
		unregisterReceiver(LockScreenView.getBatteryReceiver(lockView));
		// 停止线程
		animator.animating = false;
		animator.running = false;
		if (worker != null) {
			worker.scanning = false;
			worker.running = false;
		}
		// 释放资源
		for (int i = 0; i < bitmaps.size(); i++) {
			// Null entries and already recycled bitmaps are skipped, so a bitmap is never recycled
			// twice.
			if (bitmaps.get(i) != null && !((Bitmap) bitmaps.get(i)).isRecycled()) {
				((Bitmap) bitmaps.get(i)).recycle();
			}
		}
		bitmaps.clear();
		lockView = null;
		mazeView = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back leaves the pattern screen only while fewer than three failures are recorded; during
		// the lockout it stays put. Either way the switch below still consumes the key.
		if (inMaze && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mazeView.failedAttempts < 3) {
				inMaze = false;
				setContentView(lockView);
			}
		}
		// Returning true consumes these keys so they do nothing on the lock screen; every other
		// key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_SYM: {
			return true;
		}
		default: {
			return super.onKeyDown(keyCode, event);
		}
		}
	}

	@Override
	public void onPause() {
		// Pausing stops the animation and home-key scanning without ending either thread, so
		// onResume can resume them.
		if (animator.animating) {
			resumeAnimation = true;
			animator.animating = false;
		} else
			resumeAnimation = false;
		if (worker != null)
			worker.scanning = false;
		super.onPause();
		System.out.println("LockScreenActivity onPause");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		System.out.println("LockScreenActivity onRestart");
	}

	@Override
	public void onResume() {
		if (resumeAnimation)
			animator.animating = true;
		if (worker != null)
			worker.scanning = true;
		super.onResume();
		lockView.invalidate();
		System.out.println("LockScreenActivity onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("LockScreenActivity onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("LockScreenActivity onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touchX,touchY为触屏位置,由于前面去掉了状态栏，必须重新调整锁屏界面位置
		float touchX = event.getX();
		// Removing the status bar height maps screen Y onto the view's drawing coordinates.
		float touchY = event.getY() - statusBarHeight;
		if (!inMaze) {
			// These bounds come from the picture position before this event moves it. The
			// centre-area check during a move therefore uses the previous position, for example
			// (100,200,180,280) for an 80x80 picture at (100,200).
			int baseX = (int) lockView.pictureX, baseY = (int) lockView.pictureY, baseX2 = (int) (lockView.pictureX + lockView.picture.getWidth()), baseY2 = (int) (lockView.pictureY + lockView.picture.getHeight());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 如果触点位于图标则进行拖动
				if (new Rect(baseX, baseY, baseX2, baseY2).contains((int) touchX, (int) touchY)) {
					lockView.ready = true;
					if (!animator.animating) {
						animator.animating = true;
						animator.repeatCount = 3;
					}
					if (lockView.frame3Paint.getAlpha() == 0)
						lockView.frame3Paint.setAlpha(255);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (lockView.ready) {
					// Centres the picture under the finger. With a touch at (300,500) and an 80x80
					// picture, the picture moves to (260,460).
					lockView.pictureX = touchX - (lockView.picture.getWidth() / 2);
					lockView.pictureY = touchY - (lockView.picture.getHeight() / 2);
					// 如果启用快捷方式则高亮图标
					if (lockView.shortcutsEnabled) {
						if (lockView.contactsRect.contains((int) touchX, (int) touchY))
							lockView.contactsPaint.setAlpha(255);
						else if (lockView.messagesRect.contains((int) touchX, (int) touchY))
							lockView.messagesPaint.setAlpha(255);
						else if (lockView.browserRect.contains((int) touchX, (int) touchY))
							lockView.browserPaint.setAlpha(255);
						else if (lockView.phoneRect.contains((int) touchX, (int) touchY))
							lockView.phonePaint.setAlpha(255);
						else if (lockView.cameraRect.contains((int) touchX, (int) touchY))
							lockView.cameraPaint.setAlpha(255);
						else
							highlightIcons();
					}
					// Vibration feedback is on unless the preference is explicitly false.
					if (settings.prefs.getBoolean(getString(settings.getResourceId("string", "vibratorFlag")), true)) {
						// 如果移出中心区域则振动手机一次
						if (!lockView.bigPictureRect.contains(baseX, baseY, baseX2, baseY2)) {
							if (vibrateArmed) {
								vibrateArmed = false;
								if (vibrator == null)
									vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								vibrator.vibrate(new long[] { 0, 40 }, -1);
							}
						} else
							vibrateArmed = true;
					}	
					lockView.invalidate();
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (lockView.ready) {
					lockView.ready = false;
					// Index mapping: camera 0, browser 1, messages 2, contacts 3, phone 4.
					// Releasing inside the centre area only recentres. Releasing anywhere else
					// passes -1, which unlocks without launching anything.
					if (lockView.shortcutsEnabled
							&& lockView.contactsRect.contains((int) touchX, (int) touchY))
						dispatchSelection(3);
					else if (lockView.shortcutsEnabled
							&& lockView.messagesRect.contains((int) touchX, (int) touchY))
						dispatchSelection(2);
					else if (lockView.shortcutsEnabled
							&& lockView.browserRect.contains((int) touchX, (int) touchY))
						dispatchSelection(1);
					else if (lockView.shortcutsEnabled && lockView.phoneRect.contains((int) touchX, (int) touchY))
						dispatchSelection(4);
					else if (lockView.shortcutsEnabled && lockView.cameraRect.contains((int) touchX, (int) touchY))
						dispatchSelection(0);
					else if (lockView.bigPictureRect.contains(baseX, baseY, baseX2, baseY2)) {
						centerLockView();
					} else
						dispatchSelection(-1);
				}
				break;
			}
			}
		} else {
			// Pattern input is accepted only while fewer than three failures are recorded.
			if (mazeView.failedAttempts < 3) {
				mazeView.touchX = touchX;
				mazeView.touchY = touchY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mazeView.selectedPoints.clear();
					mazeView.touching = true;
					mazeView.error = false;	
					// A new stroke clears the previous selection and selects every point whose
					// rect holds the finger.
					for (int i = 0; i < mazeView.pointRects.size(); i++) {
						if (((Rect) mazeView.pointRects.get(i))
								.contains((int) touchX, (int) touchY))
							mazeView.selectedPoints.add(i);
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					for (int i = 0; i < mazeView.pointRects.size(); i++) {
						if (((Rect) mazeView.pointRects.get(i)).contains((int) touchX, (int) touchY)) {
							boolean check = true;
							// Only indices not yet selected are added, so each point appears at
							// most once, in the order first touched.
							for (int j = 0; j < mazeView.selectedPoints.size(); j++) {
								if (i == (Integer) mazeView.selectedPoints.get(j)) {
									check = false;
								}
							}
							if (check)
								mazeView.selectedPoints.add(i);
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (mazeView.selectedPoints.size() > 0) {
						mazeView.touching = false;
						// The selected indices are concatenated after "maze"; points 0, 1, 2, 5
						// give "maze0125", which must equal the saved string exactly.
						String string = "maze";
						for (int i = 0; i < mazeView.selectedPoints.size(); i++) {
							string += mazeView.selectedPoints.get(i);
						}
						if (mazeView.savedPassword.equals(string)) {
							if (mazeView.pressedIndex == -1)
								finish();
							else
								launchShortcut(mazeView.pressedIndex);
						} else {
							// A wrong pattern of four or more points counts as a failure. The
							// third failure schedules ResetTimerTask after 20000 ms. Shorter
							// patterns show an error without counting.
							if (mazeView.selectedPoints.size() >= 4) {
								mazeView.failedAttempts++;
								mazeView.error = true;
								if (mazeView.failedAttempts < 3) {
									settings.showToast("密码错误").show();
								} else {
									settings.showToast("连续错误3次，请等待20秒(图案颜色还原)后重新输入").show();
									new Timer().schedule(new ResetTimerTask(this),20000);
								}
							} else {
								mazeView.error = true;
								settings.showToast("最少连接4个点").show();
							}
						}
					}
					break;
				}
				}
				mazeView.postInvalidate();
			} else if(mazeView.failedAttempts == 3){
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
					settings.showToast("连续错误3次，请等待20秒(图案颜色还原)后重新输入").show();
			}
		}
		return super.onTouchEvent(event);
	}
	
	// 根据图标的选择项启动自定义程序
	public static void launchItem(LockScreenActivity context, int itemNumber) {
		// Gives callers holding the activity access to the private launchShortcut.
		context.launchShortcut(itemNumber);
	}

	// 根据设置在失去焦点时折叠状态栏
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		// Collapsing on focus loss is on unless the "state" preference is false.
		if (settings.prefs.getBoolean(getString(settings.getResourceId("string", "state")), true)) {
			if (!hasFocus)
				collapseStatusBar();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	// 折叠状态栏
	private void collapseStatusBar() {
		// The status bar service is looked up by name, and every public method called collapse is
		// invoked with no arguments; failures are only printed.
		Object service = getSystemService("statusbar");
		Method[] methods = service.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().compareTo("collapse") == 0) {
				try {
					methods[i].invoke(service);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 显示确认密码对话框
	private void showPasswordDialog(int itemNumber) {
		// A new dialog is built only when none is showing, so repeated releases do not stack
		// dialogs.
		if (passwordDialog == null || !passwordDialog.isShowing()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 20, 0);
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			passwordInput = new EditText(this);
			passwordInput.setGravity(Gravity.FILL_HORIZONTAL);
			// Input is capped at 8 characters and limited to digits plus a decimal point, with no
			// sign, and is masked.
			passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordInput.setKeyListener(new DigitsKeyListener(false, true));
			layout.addView(passwordInput, params);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入密码");
			builder.setView(layout);
			// The confirm listener receives the chosen icon index so it can act on that selection
			// after checking the input.
			builder.setPositiveButton("确定", new PasswordConfirmListener(this,itemNumber));
			passwordDialog = builder.create();
			passwordDialog.show();
			// The window type is changed after show(), once the dialog window exists.
			passwordDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
	}

	// 根据图标的选择项决定下一步
	private void dispatchSelection(int iconIndex) {
		// A numeric password goes through the dialog. A password starting with "maze" goes to the
		// pattern screen if one was built. Without either, -1 finishes and any other index
		// launches directly.
		if (passwordType.equals("1") && !password.equals("")) {
			if(!password.startsWith("maze")) {
				showPasswordDialog(iconIndex);
				requestInputFocus();
				centerLockView();
				highlightIcons();
			} else {
				if (mazeView != null) {
					inMaze = true;
					mazeView.pressedIndex = iconIndex;
					setContentView(mazeView);
					centerLockView();
					highlightIcons();
				} else {
					if (iconIndex == -1)
						finish();
					else
						launchShortcut(iconIndex);
				}
			}
		} else {		
			if (mazeView != null) {
				inMaze = true;
				mazeView.pressedIndex = iconIndex;
				setContentView(mazeView);
				centerLockView();
				highlightIcons();
			} else {
				if (iconIndex == -1)
					finish();
				else
					launchShortcut(iconIndex);
			}
		}
	}

	// 显示输入法
	private void requestInputFocus() {
		passwordInput.requestFocus();
		// The keyboard is requested 300 ms later by ShowKeyboardTask, after focus has moved to the
		// input.
		new Timer().schedule(new ShowKeyboardTask(this), 300);
	}

	// 重新居中拖动指示图标的位置
	private void centerLockView() {
		// Places the picture at the horizontal centre and two thirds down. On a 480x800 screen an
		// 80x80 picture goes to (200, 493).
		lockView.pictureX = (lockView.screenWidth / 2) - (lockView.picture.getWidth() / 2);
		lockView.pictureY = ((lockView.screenHeight * 2) / 3) - (lockView.picture.getHeight() / 2);
		lockView.invalidate();
	}

	private void highlightIcons() {
		// Only the first paint whose alpha is not 0xb4 is reset on each call, checked in the order
		// contacts, messages, browser, phone, camera.
		if (lockView.contactsPaint.getAlpha() != 0xb4)
			lockView.contactsPaint.setAlpha(0xb4);
		else if (lockView.messagesPaint.getAlpha() != 0xb4)
			lockView.messagesPaint.setAlpha(0xb4);
		else if (lockView.browserPaint.getAlpha() != 0xb4)
			lockView.browserPaint.setAlpha(0xb4);
		else if (lockView.phonePaint.getAlpha() != 0xb4)
			lockView.phonePaint.setAlpha(0xb4);
		else if (lockView.cameraPaint.getAlpha() != 0xb4)
			lockView.cameraPaint.setAlpha(0xb4);
	}

	// 启动相机,浏览器,信息,联系人,通话记录
	private void launchShortcut(int itemIndex) {
		try {
			Intent intent = null;
			// Each index has its own keys, e.g. "packageName2" and "className2". A non-empty
			// package launches that component's launcher activity instead of the built-in action.
			String packageName = settings.prefs.getString("packageName" + itemIndex, "");
			String className = settings.prefs.getString("className" + itemIndex, "");
			// 如果用户定制了其他程序，则使用packageName和className启动
			if (!packageName.equals("")) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(packageName, className));
			} else {
				switch (itemIndex) {
				case 0: {
					intent = new Intent();
					intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
					break;
				}
				case 1: {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://"+ settings.prefs.getString(getString(settings.getResourceId("string", "website")),"www.google.com/m?source-android-home")));
					break;
				}
				case 2: {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					break;
				}
				case 3: {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(ContactsContract.Contacts.CONTENT_URI);
					break;
				}
				case 4: {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(CallLog.Calls.CONTENT_URI);
					break;
				}
				}
			}
			// The activity finishes after a launch and also after a failed one, so the lock screen
			// closes in both cases.
			startActivity(intent);
			finish();
		} catch (Exception e) {
			settings.showToast("打开失败,没有找到相关应用。").show();
			e.printStackTrace();
			finish();
		}
	}
}
