/*
 * Drives the ad, offer-wall, analytics and feedback SDKs for the lock-screen settings activity.
 * The constructor reads the market resource and calls initAds. initAds initializes the points
 * platform and, depending on the market, either shows the banner at once or only after a trial
 * period tracked in preferences. The banner path then runs a second, shorter trial before media
 * ads start. Points and offer-wall calls are skipped when enabled is 0. consumePoints and
 * queryBalance report back to the activity through ActivationListener and PointsQueryListener.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.com.lw.LockScreenPreferenceActivity;
import cn.com.lw.adkit.KAM;
import cn.com.lw.km.MediaManager;

import com.adsmogo.adview.AdsMogoLayout;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.nd.dianjin.DianJinPlatform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdController {
	AppHelper prefsHelper;
	LockScreenPreferenceActivity activity;
	AdsMogoLayout adsMogoLayout;

	/**
	 * Set to 1 in the constructor; 0 disables the points and ad calls, and onDestroy releases the
	 * platform and sprite only when it is exactly 1.
	 */
	int enabled;
	public String marketName = "";
	public int Integration_Limit = 25;
	public int Ability_Max = 99;
	public String market;

	public AdController(LockScreenPreferenceActivity activity_) {
		activity = activity_;
		prefsHelper = activity.settingsHelper;
		// market must be read before initAds, which branches on it.
		market = activity.getString(prefsHelper.getResourceId("string","market"));
		this.enabled = 1;
		initAds();
	}

	// 体验期
	private void checkProbation(Boolean bl) {
		// When bl is true the banner waits for a trial period. The stored probationAD value is 0
		// when unset, 1 once the trial has ended, and otherwise the yyMMddHHmm stamp of the first
		// run.
		if (bl) {
			boolean flag = false;
			Long probationTime = new Long(1);
			try {
				probationTime = prefsHelper.prefs.getLong("probationAD", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm",Locale.SIMPLIFIED_CHINESE);
			String dateString = formatter.format(new Date());
			// First run: the current stamp is stored and no banner is shown yet.
			if (probationTime == 0) {
				prefsHelper.prefs.edit().putLong("probationAD",Long.parseLong(dateString)).commit();
			} else if (probationTime == 1) {
				flag = true;
			} else {
				try {
					Date currentDate = formatter.parse(dateString);
					Date probationDate = formatter.parse(String.valueOf(probationTime));
					// The millisecond difference is divided by 60 000, so this counts minutes;
					// stamps 10 minutes apart give 10, which is below the threshold of 30.
					long days = (currentDate.getTime() - probationDate.getTime()) / (60 * 1000);
					if (days >= 30) {
						// Writing 1 makes later calls skip the time comparison and show the banner
						// straight away.
						prefsHelper.prefs.edit().putLong("probationAD",1).commit();
						flag = true;
					}
				} catch (Exception e) {
					// A parse failure leaves flag false, so no banner is shown on this run.
					e.printStackTrace();
				}
			}

			if (flag)
				showAdBanner();
		} else {
			showAdBanner();
		}
	}

	private void showAdBanner() {
		// The first character of the resource string is dropped before it is used as the key.
		String YOUMI_KEY = activity.getString(prefsHelper.getResourceId("string", "ym_key1")).substring(1);
		adsMogoLayout = new AdsMogoLayout(activity, YOUMI_KEY, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 0;
		// The banner spans the full width and is pinned to the bottom, over the existing content.
		lp.gravity = Gravity.BOTTOM;
		activity.addContentView(adsMogoLayout, lp);

		KAM.getInstance().showKuguoSprite(activity, 0);

		// The media-ad trial only starts counting once the banner path has run.
		showMediaAd();
	}

 
	/**
	 * Uses the same stamp scheme as checkProbation under the mediaAD key, with a threshold of 20
	 * minutes instead of 30.
	 */
	private void showMediaAd() {
		Long mediaProbationTime = new Long(1);
		try {
			mediaProbationTime = prefsHelper.prefs.getLong("mediaAD", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean mediaAD = false;

		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm",Locale.SIMPLIFIED_CHINESE);
		String dateString = formatter.format(new Date());
		if (mediaProbationTime == 0) {
			prefsHelper.prefs.edit().putLong("mediaAD",Long.parseLong(dateString)).commit();
		} else if (mediaProbationTime == 1) {
			mediaAD = true;
		} else {
			try {
				Date currentDate = formatter.parse(dateString);
				Date probationDate = formatter.parse(String.valueOf(mediaProbationTime));
				long days = (currentDate.getTime() - probationDate.getTime()) / (60 * 1000);
				if (days >= 20) {
					prefsHelper.prefs.edit().putLong("mediaAD",1).commit();
					mediaAD = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mediaAD) {
			MediaManager.startAd(activity, 8,
					activity.getString(prefsHelper.getResourceId("string", "ym_key4")),
					activity.getString(prefsHelper.getResourceId("string", "market")),
					false);
		}
	}

	public void initAds() {
		if (enabled != 0) {
			String YOUMI_KEY = activity.getString(prefsHelper.getResourceId("string", "ym_key2")).substring(1);
			String YOUMI_ID = activity.getString(prefsHelper.getResourceId("string", "ym_key3"));
			DianJinPlatform.initialize(activity.getApplicationContext(),
					Integer.valueOf(YOUMI_ID), YOUMI_KEY);
			DianJinPlatform.hideDianJinFloatView(activity.getApplicationContext());

			// These five market values get the delayed banner; any other market shows it
			// immediately.
			if (market.equals("hiapk")
					|| market.equals("91")
					|| market.equals("92")
					|| market.equals("360")
					|| market.equals("aliyun")) {
				checkProbation(true);
			} else {
				checkProbation(false);
			}
		}

		// 检查更新
		MobclickAgent.update(activity);
		// The update, error-reporting and feedback calls run whether or not enabled is set.
		MobclickAgent.setUpdateOnlyWifi(false);
		MobclickAgent.onError(activity);
		UMFeedbackService.enableNewReplyNotification(activity, NotificationType.NotificationBar);
	}

	/**
	 * When enabled, the back key does nothing here and any other key finishes the activity; when
	 * disabled, every key finishes it.
	 */
	public void handleBackKey(int keyCode, KeyEvent event) {
		if (enabled == 0) {
			activity.finish();
		} else {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				activity.finish();
			}
		}
	}

	/**
	 * The listener receives pf, per and point so that on success it can mark per unlocked and
	 * deduct point from the tally.
	 */
	public void consumePoints(final SharedPreferences pf, final String per,final int point) {
		if (enabled != 0) {
			DianJinPlatform.consume(activity, point,new ActivationListener(this,pf,per,point));
		}
	}

	public void onStart() {
		if (enabled == 0) {

		}
	}

	public void onPause() {
		MobclickAgent.onPause(activity);
	}

	public void onResume() {
		MobclickAgent.onResume(activity);
	}

	public void onDestroy() {
		// The static clear runs even if no banner was created; the instance thread is cleared only
		// if showAdBanner ran.
		AdsMogoLayout.clear();
		if (adsMogoLayout != null) {
			adsMogoLayout.clearThread();
		}

		if (enabled != 0) {
			if (enabled == 1) {
				try {
					DianJinPlatform.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
				KAM.getInstance().recycle(activity);
			}
		}
	}

	public void showOfferWall() {
		if (enabled != 0) {
			DianJinPlatform.showOfferWall(activity,DianJinPlatform.Oriention.PORTRAIT);
		}
	}

	public void queryBalance() {
		if (enabled != 0) {
			DianJinPlatform.getBalance(activity, new PointsQueryListener(this));
		}
	}

	public void openFeedback() {
		UMFeedbackService.openUmengFeedbackSDK(activity);
	}

	// 作者其他应用: 在市场中搜索本作者的应用
	public void openExtraPanel() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=cn.com.lw")));
	}

	public void onStop() {
		if (enabled == 0) {

		}
	}
	
	/**
	 * Only the market value "92" sets the activity's locked flag.
	 */
	public void enableSpecialMarket(){
		if (market.equals("92")) {
			activity.locked = true;
		}
	}
	
}
