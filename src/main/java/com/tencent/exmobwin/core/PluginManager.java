/*
 * Singleton that gathers plugin types needing an update check, asks the server about them, and
 * hands each reported plugin to DownloadManager. PluginModel instances register their type when
 * they are created. checkPlugins sets up the context, the storage choice and the DownloadManager
 * once, then starts a PluginCheckTask thread, only one at a time, guarded by the checking flag.
 * The request lists each type with its installed version, or an empty version if the file is
 * missing. The response goes through DataCodec.decode and is read as JSON, and every listed plugin
 * starts a download; if none starts, or the request fails, checking is cleared for the next round.
 */
package com.tencent.exmobwin.core;

import android.content.Context;
import android.os.Environment;

import com.tencent.exmobwin.download.DownloadDao;
import com.tencent.exmobwin.download.DownloadInfo;
import com.tencent.exmobwin.net.HttpListener;
import com.tencent.exmobwin.net.HttpTask;
import com.tencent.exmobwin.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理：登记各类型的插件，向服务器检查插件更新，并交给DownloadManager下载
 *
 */
public class PluginManager implements HttpListener {

	private static final String TAG = "PluginManager";

	// 宿主框架的版本，服务器据此选择插件
	private static final int BASIC_VERSION = 1;

	/**
	 * Set back to null when the last model unregisters, so the next getInstance builds a new
	 * manager with type 0 queued again.
	 */
	private static PluginManager instance = null;

	Context context = null;

	/**
	 * Whether external storage was mounted at the first check; it picks the plugin directory and
	 * the download store for this manager's lifetime.
	 */
	private boolean externalStorage = false;

	private DownloadManager downloadManager = null;

	// 广告类型 -> PluginModel，也是下载结束的监听
	private final HashMap models = new HashMap();

	// 等待检查更新的插件类型，0为基础插件
	private final ArrayList pendingPlugins = new ArrayList();

	/**
	 * True from the start of a check thread until onDownloadsFinished; while it is set, no second
	 * check starts.
	 */
	private boolean checking = false;

	private PluginManager() {
		// The base plugin, type 0, is queued before any model registers.
		pendingPlugins.add(0);
	}

	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	public static int getBasicVersion() {
		return BASIC_VERSION;
	}

	synchronized void register(int type, PluginModel model) {
		// A type registered by a second model replaces the first model in the map, but stays
		// queued only once.
		models.put(type, model);
		if (!pendingPlugins.contains(type)) {
			pendingPlugins.add(type);
		}
	}

	synchronized void unregister(int type) {
		models.remove(type);
		// With no model left, the download manager is destroyed (if it was created) and the static
		// instance is cleared.
		if (models.isEmpty()) {
			// 没有插件了，停止下载管理
			if (downloadManager != null) {
				downloadManager.destroy();
			}
			// Takes the class lock because getInstance, a static synchronized method, locks on
			// PluginManager.class.
			synchronized (PluginManager.class) {
				instance = null;
			}
		}
	}

	/**
	 * 检查等待中的插件类型有无更新，有则下载
	 */
	public synchronized void checkPlugins(Context context) {
		// Only the first call sets up the context and the DownloadManager; the contexts passed in
		// later calls are ignored.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			externalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			downloadManager = new DownloadManager(this.context, externalStorage, models);
		}
		// Returns without starting a thread while a check is running or the queue is empty.
		if (checking || pendingPlugins.isEmpty()) {
			return;
		}
		checking = true;
		// The thread is named with TAG and gets the shared pendingPlugins list itself, not a copy.
		new Thread(new PluginCheckTask(this, pendingPlugins), TAG).start();
	}

	String getPluginPath(int type) {
		// For example, type 2 resolves to the plugin directory plus spot.jar; a type with no
		// PluginNames entry gives null.jar.
		return StorageUtil.getPluginDir(context, externalStorage) + PluginNames.pluginNames.get(type) + ".jar";
	}

	synchronized JSONObject buildCheckRequest(ArrayList types) throws JSONException {
		// An empty list gives null rather than a request with no plugins.
		if (types.isEmpty()) {
			return null;
		}
		final DownloadDao dao = new DownloadDao(context, externalStorage);
		final JSONObject request = new JSONObject();
		request.put("basicVersion", BASIC_VERSION);
		final JSONArray plugins = new JSONArray();
		for (int i = 0; i < types.size(); i++) {
			final int type = (Integer) types.get(i);
			final DownloadInfo saved = dao.findByAdType(type);
			final String path = getPluginPath(type);
			final JSONObject plugin = new JSONObject();
			plugin.put("type", type);
			// 已装好的插件带上版本，服务器只回答有更新的插件
			plugin.put("version", (saved != null && path.equals(saved.getStorePath()) && new File(path).exists())
					? saved.getVersion() : "");
			plugins.put(plugin);
		}
		request.put("plugins", plugins);
		return request;
	}

	@Override
	public void onHttpResponse(HttpResponse response, HttpTask task) {
		// Counts the downloads handed to DownloadManager; if an exception stops the loop, the
		// downloads already started are still counted.
		int started = 0;
		try {
			// The whole body is read, passed through DataCodec.decode, and then read as UTF-8
			// JSON.
			final byte[] content = DataCodec.decode(StorageUtil.readBytes(response.getEntity().getContent()));
			final JSONObject result = new JSONObject(new String(content, "utf-8"));
			TLog.log(TAG, "Check response: " + result);
			final JSONArray plugins = result.getJSONArray("plugins");
			final DownloadDao dao = new DownloadDao(context, externalStorage);
			for (int i = 0; i < plugins.length(); i++) {
				final JSONObject plugin = plugins.getJSONObject(i);
				final String md5 = plugin.getString("md5");
				DownloadInfo info = dao.findByAdType(plugin.getInt("type"));
				// 同一插件上次中断的下载从断点继续
				if (info == null || info.getPluginStatus() != 1 || !md5.equals(info.getMd5())) {
					// A new md5, a status other than 1, or no saved record starts over from a
					// fresh record that carries only the type.
					info = new DownloadInfo();
					info.setType(plugin.getInt("type"));
				}
				// Version, md5 and URL are overwritten from the response on both reused and fresh
				// records.
				info.setPluginVersion(plugin.getString("version"));
				info.setMd5(md5);
				info.setUrl(plugin.getString("url"));
				downloadManager.startDownload(info);
				started++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If nothing started, no download can end this round, so checking is cleared here;
		// otherwise it stays true until onDownloadsFinished is called.
		if (started == 0) {
			onDownloadsFinished();
		}
	}

	@Override
	public void onHttpError(int errorCode, HttpTask task) {
		TLog.log(TAG, "Check failed: " + errorCode);
		// A failed request also ends the round, so a later checkPlugins can try again.
		onDownloadsFinished();
	}

	/**
	 * 本轮检查和下载已结束
	 */
	public synchronized void onDownloadsFinished() {
		// Only clears the flag; the types in pendingPlugins are left as they are.
		checking = false;
	}
}
