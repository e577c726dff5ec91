/*
 * Wraps one SharedPreferences file behind a process-wide singleton. Writes are batched in a single
 * pending editor, which commit applies and then discards. The class also implements the
 * preferences change callback; when that callback is invoked, it passes the change on to every
 * entry in its listener list.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <span>Title:配置文件</span>
 * </p>
 */
public class PreferencesHelper implements SharedPreferences.OnSharedPreferenceChangeListener{

	private static PreferencesHelper instance;
	private SharedPreferences preferences;
	private final List<PreferenceChangeListener> listeners = new ArrayList<PreferenceChangeListener>();
	private SharedPreferences.Editor editor;

	private PreferencesHelper(Context context,String name) {
		preferences = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取配置文件帮助类
	 */
	public synchronized static PreferencesHelper getInstance(
			Context context,String filename) {
		if (instance == null) {
			instance = new PreferencesHelper(context,filename);
		}
		return instance;
	}
	
	//提交配置文件
	public void commit(){
		// Nothing is written until commit, and a commit with no pending puts or removes does
		// nothing.
		if(editor != null){
			editor.commit();
			editor = null;
		}
	}

	/**
	 * 获取配置文件字符串
	 * 
	 * @return String
	 */
	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
	
	/**
	 * 获取所有的配置文件
	 * 
	 * @return map
	 */
	public Map<String, ?> getAll() {
		return preferences.getAll();
	}

	/**
	 * 存储配置
	 */
	public void putString(String key, String value) {
		// Puts and removes accumulate in the same editor until commit, so several changes are
		// written together.
		if (editor == null) {
			editor = preferences.edit();
		}
		editor.putString(key, value);
	}

	/**
	 * Removes a preference value.
	 * 
	 * @param key
	 *            The name of the preference to remove.
	 */
	public void remove(String key) {
		if (editor == null) {
			editor = preferences.edit();
		}
		editor.remove(key);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if(listeners != null){
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onPreferenceChanged(preferences, key);
			}
		}
	}

	/**
	 * <span>Title:修改配置文件监听器</span>
	 * </p>
	 */
	public interface PreferenceChangeListener {

		/**
		 * 配置文件改变时调用
		 *
		 */
		void onPreferenceChanged(SharedPreferences preferences, String key);
	}
}
