/*
 * Receives the balance query result. On code 0 it builds a balance message and stores ten times
 * the balance in activity.points; on any other code it zeroes points. In both cases it toasts a
 * message and refreshes the points summary.
 */
package unnamed;

import com.nd.dianjin.webservice.WebServiceListener;

class PointsQueryListener extends WebServiceListener {
	
	final AdController adController;
	
	PointsQueryListener(AdController controller ){
		this.adController=controller;
	}

	public void onPointsQueried(int code, Float result) {
		adController.activity.contactInfo = "";
		switch (code) {
		case 0:
			adController.activity.contactInfo = "当前积分: " + result.intValue();
			// The balance is stored times ten so one decimal survives: 12.5 becomes 125, and the
			// summary shows 125/10 = 12.
			adController.activity.points = (int) (result * 10);
			break;
		default:
			adController.activity.contactInfo = "无法获取积分";
			adController.activity.points = 0;
			break;
		}

		// Both the failure text and an empty message are replaced with a longer retry hint before
		// the toast is shown.
		if (adController.activity.contactInfo.equals("") || adController.activity.contactInfo.equals("无法获取积分")) {
			adController.activity.contactInfo = "暂时无法获取积分,请过段时间在联网的情况下刷新重试";
		}

		adController.prefsHelper.showToast(adController.activity.contactInfo).show();

		adController.activity.integralPreference.setSummary("当前积分:"
				+ adController.activity.points / 10);

	}

	@Override
	public void onResponse(int code, Object result) {
		onPointsQueried(code, (Float) result);
	}
}
