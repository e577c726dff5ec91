package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.com.lw.LockScreenService;

public class ScreenReceiver extends BroadcastReceiver {

	final LockScreenService service;
	
	public ScreenReceiver(LockScreenService service) {
		this.service = service;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			try {
				if(!service.inCall) {
					service.startLockScreen(context);
					System.out.println("BroadcastReceiver");
				}	
			} catch (Exception e) {
				System.out.println("Output:"+e.toString());
			}
		} else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			System.out.println("来电");
			// keep the lock screen from starting while a call is active
			service.inCall = true;
			
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			switch(tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("响铃");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("挂断");
				service.inCall = false;
				break;
			}
		}
	}
}
