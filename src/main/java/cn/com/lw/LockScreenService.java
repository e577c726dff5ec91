/*
 * Keeps the system keyguard disabled while it runs and listens for screen-off and phone-state
 * broadcasts through a ScreenReceiver built with this service. onCreate may post a foreground
 * notification whose tap opens LockScreenActivity. onStart can run on every start request: it
 * fetches the keyguard manager, creates one keyguard lock on first use, disables it, and registers
 * the receiver once. onDestroy reenables the keyguard and unregisters the receiver.
 * startLockScreen opens LockScreenActivity from any context.
 */
package cn.com.lw;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.AppHelper;
import unnamed.ScreenReceiver;

public class LockScreenService extends Service {
	KeyguardManager keyguardManager = null;
	
	KeyguardManager.KeyguardLock keyguardLock = null;
	
	private BroadcastReceiver screenReceiver;
	
	public boolean inCall;
	
	/**
	 * 注册关屏和电话状态广播接收器
	 **/
	void registerScreenReceiver() {
		// One receiver instance serves both filters, so the single unregisterReceiver call in
		// onDestroy removes both registrations.
		this.screenReceiver = new ScreenReceiver( this);

		registerReceiver( this.screenReceiver, new IntentFilter( Intent.ACTION_SCREEN_OFF));
		registerReceiver( this.screenReceiver, new IntentFilter( "android.intent.action.PHONE_STATE"));
	}
	
	/**
	 * 启动锁屏界面
	 **/
	public void startLockScreen( Context context) {
		Intent intent = new Intent();
		
		// NEW_TASK is required because the context may be a service rather than an activity, and
		// EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-tasks list.
		intent.setFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
						Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.setClass( context, LockScreenActivity.class);
		
		context.startActivity( intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppHelper appHelper = new AppHelper( this);
		
		this.setForeground(true);
		
		// The notification preference defaults to true, so with no saved value the service runs in
		// the foreground with an icon. When it is off, startForeground is never called.
		if ( appHelper.prefs.getBoolean( "notification", true)) {
			Notification notification = new Notification( appHelper.getResourceId( "drawable", "icon"), "锁屏服务启动(设置界面可以关闭本图标)", System.currentTimeMillis());
			
			PendingIntent intent = PendingIntent.getActivity( this, 0, new Intent( this, LockScreenActivity.class), 0);
			
			notification.setLatestEventInfo( this, getText( appHelper.getResourceId( "string", "app_name")), "点击进入锁屏界面", intent);
			
			// 30865 is the id of the foreground notification.
			this.startForeground( 30865, notification);
		}
		
		System.out.println( "LockScreenService onCreate");
	}
	
	@Override
	public void onDestroy() {
		System.out.println( "LockScreenService onDestroy");
		
		// keyguardLock is only created in onStart, so it is still null if the service is destroyed
		// before any start.
		if( this.keyguardLock != null)
			this.keyguardLock.reenableKeyguard();
		
		unregisterReceiver( this.screenReceiver);
		
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		this.keyguardManager = (KeyguardManager) getSystemService( KEYGUARD_SERVICE);
		
		// Reusing one lock object keeps every disable and the later reenable on the same lock
		// across repeated starts.
		if( this.keyguardLock == null)
			this.keyguardLock = this.keyguardManager.newKeyguardLock( "lockscreen");
		
		this.keyguardLock.disableKeyguard();
		
		// The null check registers the receiver only once, even though onStart runs for each
		// startService call.
		if( this.screenReceiver == null)
			registerScreenReceiver();
		
		System.out.println( "LockScreenService onStart");
	} 
}
