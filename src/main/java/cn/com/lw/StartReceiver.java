/*
 * After boot, starts LockScreenService only when both the start and lockScreen preferences are
 * true. Both are looked up through string-resource keys and default to false. Otherwise the
 * process exits.
 */
package cn.com.lw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppHelper;

/**
 * 开机自动启动广播接收器，接收系统启动时自动启动锁屏服务
 **/
public class StartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ( intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			AppHelper appHelper = new AppHelper( context);
			
			Boolean start = appHelper.prefs.getBoolean( context.getString( appHelper.getResourceId( "string", "start")), false);
			Boolean lockScreen = appHelper.prefs.getBoolean( context.getString( appHelper.getResourceId( "string", "lockScreen")), false);
			
			if ( start && lockScreen) {
				Intent startIntent = new Intent( context, LockScreenService.class);
	
				context.startService( startIntent);
			}
			else
				System.exit(0);
		}
	}
}
