package com.nd.dianjin.other;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import cn.com.lw.R;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.appdownload.DownloadService;
import com.nd.dianjin.ui.widget.xlist.XListView;
import com.nd.dianjin.webservice.WebServiceListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.DianJinServer;

/**
 * What the DianJin tests share: the app's start of the platform, waiting for the background work, and a clean
 * slate of the kit's process-wide state (lists, download records and tasks) between tests of one process.
 */
public final class DianJinHarness {
	/** The app id the settings screen registers with (ym_key3): the platform registers once per process. */
	public static final int APP_ID = Integer.valueOf(RuntimeEnvironment.getApplication().getString(R.string.ym_key3));
	private static DownloadService service;

	private DianJinHarness() {
	}

	/** Starts the platform as AdController does, with its id and key, the key setting pointing at the stand-in server. */
	public static Application initialize() {
		Application app = RuntimeEnvironment.getApplication();
		// The list types 0 to 2 are each emptied, with their counts and waiting listeners.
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
		// The keys are copied first, since removing entries from the live key set while going
		// through it would fail.
		for (String key : new ArrayList<>(tasks.getAll().keySet()))
			tasks.remove(key);
		tasks.commit();
		// The next await then builds a new DownloadService, with none of the last test's state.
		service = null;
		// This gives the data directory free blocks, so a free-space check sees room for the APKs.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		// Written before the platform starts, so it holds the server's public key from the start.
		app.getSharedPreferences("publickey", 0).edit().putString("key", DianJinServer.publicKeyHex()).commit();
		// ym_key2 is passed without its first character.
		DianJinPlatform.initialize(app, APP_ID, app.getString(R.string.ym_key2).substring(1));
		return app;
	}

	/**
	 * Runs the main looper, its clock going as fast as the real one, until the condition holds; the services
	 * started meanwhile get their commands, as Android gives them.
	 */
	public static void await(BooleanSupplier condition) {
		// The wait is limited to 15 seconds of real time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			Intent command;
			// Robolectric does not run started services, so their commands are handed to one
			// service instance, which is created on first need as Android does.
			while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(DownloadService.class).create().get();
				service.onStartCommand(command, 0, 1);
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The looper's clock is moved 5 ms and the thread sleeps 5 ms, so background threads
			// get real time and scheduled messages fall due at the same pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the wall the way AdController.showOfferWall does. */
	public static OfferAppActivity openWall() {
		DianJinHarness.initialize();
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		DianJinPlatform.showOfferWall(settings, DianJinPlatform.Oriention.PORTRAIT);
		Intent started = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(OfferAppActivity.class, started).setup().get();
	}

	/**
	 * Depth first, root first, so get(0) is the outermost match in child order.
	 */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	public static int rows(XListView list) {
		// The wrapped adapter's count leaves out the header and footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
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
