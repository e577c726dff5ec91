/*
 * Queues report strings in private SharedPreferences lists so they can be handed out later.
 * dispatchAd builds a comma-joined report and sends it on a new thread. saveRequest and saveAction
 * append entries through keep, and take reads a list and clears it. Each list is one string with
 * one entry per line, so an entry must not contain a newline.
 */
package cn.com.drasator.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上报: 发送动作, 保存发送失败的申请, 等网络恢复后由MR重发
 * 
 */
public class AdStore {
	private static final String PREFS = "km_store";
	/** saveRequest 的列表, 每行 "类别,密钥" */
	public static final String ADS = "ads";
	/** saveAction 的列表, 每行一个密钥 */
	public static final String ACTIONS = "actions";

	/**
	 * 在工作线程上报广告动作, 失败时由saveAction存下
	 */
	public static void dispatchAd(final Context context, int position, int action, int type, int orientation) {
		// Example: with appKey k, position 3, action 1, type 0 and orientation 2, the report is
		// k,3,1,0,2.
		final String report = Config.appKey + "," + position + "," + action + "," + type + "," + orientation;
		new Thread() {
			public void run() {
				ApiClient.getInstance(context).sendAction(report, 1, true);
			}
		}.start();
	}

	/**
	 * @param kind 0单个申请 1查询列表 2分页列表 3动作
	 */
	public static void saveRequest(Context context, String key, int kind) {
		keep(context, ADS, kind + "," + key);
	}

	/**
	 * 未发出的动作上报
	 */
	public static void saveAction(Context context, String key) {
		keep(context, ACTIONS, key);
	}

	/**
	 * Shares the class lock with take, so an append cannot fall between take's read and its
	 * removal. The first entry is stored bare and later ones follow a newline.
	 */
	static synchronized void keep(Context context, String list, String entry) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String all = prefs.getString(list, "");
		prefs.edit().putString(list, all.length() == 0 ? entry : all + "\n" + entry).commit();
	}

	/**
	 * 取出并清空一个列表
	 */
	public static synchronized String[] take(Context context, String list) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String all = prefs.getString(list, "");
		prefs.edit().remove(list).commit();
		// A missing or empty list gives an empty array, because splitting an empty string would
		// return one empty element.
		return all.length() == 0 ? new String[0] : all.split("\n");
	}
}
