/*
 * One app from the server list, also used as a download record. fromMap copies the server fields,
 * turning missing values into defaults. The install state and progress are set only locally,
 * through the setters, by the list cache and the download code. getRewardTip formats the reward
 * for display.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.io.Serializable;
import java.util.Map;

/**
 * 推荐墙上的应用, 也是下载管理里的下载记录; 安装状态与进度只在本地
 */
public class AppInfo implements Serializable {

	/**
	 * Fixed so that instances saved by AppListCache can still be read back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6108398727226420071L;

	private int id;
	private int advId;
	private String name;
	private String packageName;
	private String version;
	private int size;
	private String iconUrl;
	private String downloadUrl;
	private float money;
	private String moneyUnit;
	private String moneyName;
	private String operate;
	private String earnedDesc;
	private boolean needRegister;
	/** 激活(领取奖励)的时间, 单位秒, 0为未激活 */
	private long activationTime;
	/**
	 * New objects, including those from fromMap, start as not installed until the cache syncs
	 * them.
	 */
	private AppInstallState appInstallState = AppInstallState.APP_NOT_INSTALLED;
	/**
	 * Download progress; its scale is set by whoever calls setProgress.
	 */
	private float progress;

	/** 从服务器应答里的应用表读出 */
	static AppInfo fromMap(Map<String, Object> map) {
		AppInfo app = new AppInfo();
		app.id = number(map, "id").intValue();
		app.advId = number(map, "advId").intValue();
		// String.valueOf turns a missing or null value into the text "null", not a Java null.
		app.name = String.valueOf(map.get("name"));
		app.packageName = String.valueOf(map.get("packageName"));
		app.version = String.valueOf(map.get("version"));
		app.size = number(map, "size").intValue();
		app.iconUrl = String.valueOf(map.get("iconUrl"));
		app.downloadUrl = String.valueOf(map.get("downloadUrl"));
		app.money = number(map, "money").floatValue();
		app.moneyUnit = String.valueOf(map.get("moneyUnit"));
		app.moneyName = String.valueOf(map.get("moneyName"));
		app.operate = String.valueOf(map.get("operate"));
		app.earnedDesc = String.valueOf(map.get("earnedDesc"));
		// Only a real Boolean true counts; a string "true" or a number becomes false.
		app.needRegister = Boolean.TRUE.equals(map.get("needRegister"));
		app.activationTime = number(map, "activationTime").longValue();
		return app;
	}

	private static Number number(Map<String, Object> map, String key) {
		Object value = map.get(key);
		// Values that are not numbers, including missing keys and numeric strings such as "5",
		// become 0.
		return value instanceof Number ? (Number) value : 0;
	}

	public int getId() {
		return id;
	}

	public int getAdvId() {
		return advId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersion() {
		return version;
	}

	public int getSize() {
		return size;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public float getMoney() {
		return money;
	}

	public String getMoneyUnit() {
		return moneyUnit;
	}

	public String getMoneyName() {
		return moneyName;
	}

	public String getOperate() {
		return operate;
	}

	public String getEarnedDesc() {
		return earnedDesc;
	}

	public boolean isNeedRegister() {
		return needRegister;
	}

	public long getActivationTime() {
		return activationTime;
	}

	public void setActivationTime(long activationTime) {
		this.activationTime = activationTime;
	}

	public AppInstallState getAppInstallState() {
		return appInstallState;
	}

	public void setAppInstallState(AppInstallState appInstallState) {
		this.appInstallState = appInstallState;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	/** 奖励提示, 如"激活获得5个金币" */
	public String getRewardTip(String prefix) {
		// The cast drops the fraction: with money 5.7, unit "个" and name "金币", the prefix "激活获得"
		// gives "激活获得5个金币".
		return prefix + (int) money + moneyUnit + moneyName;
	}
}
