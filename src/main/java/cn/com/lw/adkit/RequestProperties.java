/*
 * Gathers device and app details for an ad request. The constructor reads identifiers, build info,
 * screen metrics, package version, channel and network type. toJson wraps them in a nested object
 * under key "a", using single-letter field keys, and parseJson reads the same keys back. When "u"
 * is present, parseJson also overwrites the static SDK_VERSION, which changes every later toJson
 * and toString in the process. The constructor never sets latitude, longitude, area, advertState
 * or noUserIds, so a fresh instance has 0, 0 and null for them.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

class RequestProperties implements JsonModel {

	/**
	 * Static and mutable: parseJson may replace it, and toJson and toString read its current
	 * value.
	 */
	public static String SDK_VERSION = "2.1.2";

	public String sdkLevel;

	public String product;

	public String imsi;

	public String imei;

	public String versionName;

	public int versionCode;

	public int densityDpi;

	public int displayScreenWidth;

	public int displayScreenHeight;

	public double latitude;

	public double longitude;

	public String area;

	public String networkInfo;

	public String channelId;

	public String cooId;

	/**
	 * The constructor fills this from AppUtils.isDebuggable.
	 */
	public boolean isSystemApp;

	public String packageName;

	public String advertState;

	/**
	 * The constructor fills this from AppUtils.getVersionCode; parseJson defaults it to 100008
	 * when "s" is absent.
	 */
	public int projectId;

	public String noUserIds;

	/**
	 * getDeviceId and the window and package lookups run here, so any exception they throw, such
	 * as a SecurityException, leaves the constructor.
	 */
	public RequestProperties(Context context) {
		imsi = AppUtils.getSubscriberId(context);
		imei = getImei(context);

		cooId = AppUtils.getCooId(context);
		// Build product and model joined with ";".
		product = Build.PRODUCT + ";" + Build.MODEL;
		// The API level as a string.
		sdkLevel = Build.VERSION.SDK;

		packageName = context.getPackageName();

		projectId = AppUtils.getVersionCode(context);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		densityDpi = displayMetrics.densityDpi;
		displayScreenWidth = displayMetrics.widthPixels;
		displayScreenHeight = displayMetrics.heightPixels;

		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		// If the package is not found, versionName stays null and versionCode stays 0.
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		channelId = AppUtils.getChannel(context);
		networkInfo = NetworkHelper.getNetworkTypeName(context);
		// A null network type name is sent as "unknown".
		if (networkInfo == null) {
			networkInfo = "unknown";
		}
		isSystemApp = AppUtils.isDebuggable(context);
	}

	/**
	 * Get the IMEI of the phone.For some phone,getDeviceId() maybe the same
	 * when it is returned.So,the macAddress is added for this situation.
	 */
	private String getImei(Context context) {
		// A null device id is appended as the text "null". The MAC address is added only when
		// Wi-Fi info and an address are available, so "123" with MAC "aa:bb" hashes the string
		// "123aa:bb".
		String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		StringBuilder builder = new StringBuilder();
		builder.append(id);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = null;
		WifiInfo info = (null == wm ? null : wm.getConnectionInfo());
		if (info != null) {
			macAddress = info.getMacAddress();
			if (macAddress != null) {
				builder.append(macAddress);
			}
		}
		return md5(builder.toString());
	}

	private String md5(String pwd) {
		try {
			if (pwd == null) {
				return null;
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(pwd.getBytes("UTF-8"));
			byte[] encryption = md.digest();

			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < encryption.length; i++) {
				// Each byte is written without zero padding, so 0x0A gives "a" and 0xFF gives
				// "ff". The 16 digest bytes therefore give 16 to 32 characters before
				// upper-casing.
				strBuf.append(Integer.toHexString(0xFF & encryption[i]));
			}
			return strBuf.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getKey() {
		return "a";
	}

	@Override
	public void parseJson(JSONObject data) {
		try {
			if (data != null) {
				// Missing strings become null and missing numbers 0, except "s", which becomes
				// 100008, and "u", which keeps the current SDK_VERSION.
				sdkLevel = data.isNull("a") ? null : data.getString("a");
				product = data.isNull("b") ? null : data.getString("b");
				imsi = data.isNull("c") ? null : data.getString("c");
				imei = data.isNull("d") ? null : data.getString("d");
				versionName = data.isNull("e") ? null : data.getString("e");
				versionCode = data.isNull("f") ? 0 : data.getInt("f");
				densityDpi = data.isNull("g") ? 0 : data.getInt("g");
				displayScreenWidth = data.isNull("h") ? 0 : data.getInt("h");
				displayScreenHeight = data.isNull("i") ? 0 : data.getInt("i");
				latitude = data.isNull("j") ? 0 : data.getDouble("j");
				longitude = data.isNull("k") ? 0 : data.getDouble("k");
				area = data.isNull("l") ? null : data.getString("l");
				networkInfo = data.isNull("m") ? null : data.getString("m");
				channelId = data.isNull("n") ? null : data.getString("n");
				cooId = data.isNull("o") ? null : data.getString("o");
				isSystemApp = data.isNull("p") ? false : data.getBoolean("p");
				packageName = data.isNull("q") ? null : data.getString("q");
				advertState = data.isNull("r") ? null : data.getString("r");
				projectId = data.isNull("s") ? 100008 : data.getInt("s");
				noUserIds = data.isNull("t") ? null : data.getString("t");
				SDK_VERSION = data.isNull("u") ? SDK_VERSION : data.getString("u");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {
		// Produces {"a":{"a":sdkLevel,...,"u":SDK_VERSION}}. org.json drops keys whose value is
		// null, so null strings are left out instead of sent as JSON null.
		JSONObject result = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("a", sdkLevel);
			data.put("b", product);
			data.put("c", imsi);
			data.put("d", imei);
			data.put("e", versionName);
			data.put("f", versionCode);
			data.put("g", densityDpi);
			data.put("h", displayScreenWidth);
			data.put("i", displayScreenHeight);
			data.put("j", latitude);
			data.put("k", longitude);
			data.put("l", area);
			data.put("m", networkInfo);
			data.put("n", channelId);
			data.put("o", cooId);
			data.put("p", isSystemApp);
			data.put("q", packageName);
			data.put("r", advertState);
			data.put("s", projectId);
			data.put("t", noUserIds);
			data.put("u", SDK_VERSION);

			// Wrapped under getKey() because that is the member JsonUtils looks up; any exception
			// while building makes this method return null.
			result.put(getKey(), data);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();

		}
		return result;
	}

	@Override
	public String toString() {
		return "RequestProperties [sdkVersion=" + sdkLevel + ", product=" + product + ", imsi=" + imsi + ", imei="
				+ imei
				+ ", versionName=" + versionName + ", versionCode=" + versionCode + ", densityDpi=" + densityDpi
				+ ", displayScreenWidth=" + displayScreenWidth + ", displayScreenHeight=" + displayScreenHeight
				+ ", latitude=" + latitude + ", longitude=" + longitude + ", area=" + area + ", networkInfo="
				+ networkInfo + ", channelId=" + channelId + ", cooId=" + cooId + ", isSystemApp=" + isSystemApp
				+ ", packageName=" + packageName + ", advertState=" + advertState + ", projectId=" + projectId
				+ ", noUserIds=" + noUserIds + ", version=" + SDK_VERSION + "]";
	}

}
