/*
 * Handles the reply to a points-spending request. On success it marks the feature key as unlocked
 * in preferences, deducts the spent points from the activity's tally and refreshes the points
 * summary. Any other result shows a retry toast. onResponse is the web-service callback; it casts
 * the result and forwards it to onActivationResult.
 */
package unnamed;

import android.content.SharedPreferences;

import com.mobclick.android.MobclickAgent;
import com.nd.dianjin.webservice.WebServiceListener;

class ActivationListener extends WebServiceListener{
	
	final SharedPreferences prefs;
	final String key;
	final int points;
	final AdController adController;
	
	ActivationListener(AdController controller,SharedPreferences prefs_,String key_, int points_ ){
		this.adController=controller;
		this.prefs=prefs_;
		this.key=key_;
		this.points=points_;
	}

	public void onActivationResult(int result, Integer balance) {
		switch (result) {
		case 0:
			prefs.edit().putBoolean(key, true).commit();

			adController.prefsHelper.showToast("恭喜！激活成功。您现在可以使用全部功能了，赶快试一下吧！O(∩_∩)O").show();
			// activity.points holds ten times the displayed points, so spending 5 points subtracts
			// 50, and the summary shows points/10.
			adController.activity.points = adController.activity.points-points*10;
			adController.activity.integralPreference.setSummary("当前积分:"+adController.activity. points/10);
			// The unlocked key doubles as the analytics event name, so each feature is counted
			// separately.
			MobclickAgent.onEvent(adController.activity, key);
			break;
		default:
			adController.prefsHelper.showToast("激活失败,请重试！").show();
			break;
		}
	}

	@Override
	public void onResponse(int code, Object result) {
		onActivationResult(code, (Integer)result);
	}
}
