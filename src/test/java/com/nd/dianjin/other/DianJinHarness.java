package com.nd.dianjin.other;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.DianJinServer;

/**
 * What the DianJin tests share: the app's start of the platform, waiting for the background work, and a clean
 * slate of the kit's process-wide state (lists, download records and tasks) between tests of one process.
 */
public final class DianJinHarness {
	/** The app id every test registers with: the platform registers once per process. */
	public static final int APP_ID = 7001;

	private DianJinHarness() {
	}

	/** Starts the platform as AdController does, with the key setting pointing at the stand-in server. */
	public static Application initialize() {
		Application app = RuntimeEnvironment.getApplication();
		for (int type = 0; type <= 2; type++) {
			AppListCache.getAppList(type).clear();
			AppListCache.setTotalCount(type, 0);
			WebServiceQueue.getListeners(type).clear();
		}
		WebServiceQueue.reset();
		DownloadListDataManager.getInstance().getDownloadList().clear();
		DownloadListDataManager.getInstance().downloadNotFinishAppNum = 0;
		DownloadStarter.isDownloading = false;
		PreferencesHelper tasks = PreferencesHelper.getInstance(app, "download_share");
		for (String key : new ArrayList<>(tasks.getAll().keySet()))
			tasks.remove(key);
		tasks.commit();
		app.getSharedPreferences("publickey", 0).edit().putString("key", DianJinServer.publicKeyHex()).commit();
		DianJinPlatform.initialize(app, Integer.valueOf(String.valueOf(APP_ID)), "dianjin-key");
		return app;
	}

	/** Runs the main looper, its clock going as fast as the real one, until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A web-service listener that keeps its answer. */
	public static class Answer extends WebServiceListener<Object> {
		public Integer code;
		public Object result;

		@Override
		public void onResponse(int resultCode, Object result) {
			this.code = resultCode;
			this.result = result;
		}

		/** Waits for the answer and returns its code. */
		public int await() {
			DianJinHarness.await(() -> code != null);
			return code;
		}
	}
}
