/*
 * Loads an ad plugin from dex files at runtime and drives it only through reflection. init checks
 * isPluginReady, then builds a two-level class loader chain: a static base loader shared by all
 * instances, and a plugin loader whose parent is that base loader. It then loads the plugin's
 * manager class and calls its init with the credentials and a handler. showSpotAd runs only after
 * a successful init. startSpotActivity creates the plugin's activity object, and the forward*
 * methods relay host Activity callbacks to it. destroy tears everything down, including the
 * singleton.
 */
package com.tencent.exmobwin.spot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.tencent.exmobwin.util.StorageUtil;
import com.tencent.exmobwin.core.TLog;
import com.tencent.exmobwin.core.PluginModel;

import dalvik.system.DexClassLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SpotPluginManager extends PluginModel {

	/**
	 * Tag passed to TLog for every log line this class writes.
	 */
	private static final String TAG = "SpotModel";

	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED = 2;
	private static final int STATE_FAILED = 3;

	/**
	 * Fully qualified names resolved through the plugin loader, so they must match classes inside
	 * the plugin dex.
	 */
	private static final String SPOT_AD_MANAGER_CLASS = "com.tencent.spotmobwin.SpotAdManager";
	private static final String SPOT_ACTIVITY_CLASS = "com.tencent.spotmobwin.SpotActivity";

	/**
	 * Lock taken while the singleton is constructed.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Shared manager; destroy sets it back to null so the next getInstance builds a fresh one.
	 */
	private static SpotPluginManager instance = null;

	/**
	 * Static so the base dex loader is built once and shared; destroy clears it, and the next init
	 * then builds a new one.
	 */
	private static WeakReference baseLoaderRef = null;

	private Context context;

	/**
	 * Loader for the plugin dex; its parent is the base loader, so classes resolve parent-first
	 * through the base dex.
	 */
	private WeakReference spotLoaderRef = null;

	private Class spotManagerClass = null;
	/**
	 * Set in init once the plugin files are present; cleared on any init exception and by destroy.
	 * showSpotAd and reload both check it.
	 */
	private boolean ready = false;
	Activity activity = null;

	private Class spotActivityClass = null;

	/**
	 * Plugin activity object created in startSpotActivity; it receives every forwarded callback.
	 */
	private Object spotActivity = null;

	/**
	 * setParams is given this field, while onCreate is given the Bundle argument of
	 * startSpotActivity.
	 */
	Bundle activityArgs = null;

	/**
	 * Handed to the plugin by init and by setParams as its way to post messages back to the host.
	 */
	private Handler handler = new SpotHandler(this);

	public static SpotPluginManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new SpotPluginManager();
			}
		}
		return instance;
	}

	private SpotPluginManager() {
		super(2);
	}

	/**
	 * Relays onActivityResult, found by its exact (int, int, Intent) signature; it does nothing
	 * until startSpotActivity has set spotActivityClass, and it prints and swallows reflection
	 * errors.
	 */
	void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.spotActivityClass != null) {
			try {
				Method activityResultMethod = spotActivityClass
						.getDeclaredMethod("onActivityResult", Integer.TYPE,
								Integer.TYPE, Intent.class);

				if (activityResultMethod == null) {
					TLog.log(TAG, "onActivityResult is null");
					return;
				}
				// Lets non-public plugin methods be invoked.
				activityResultMethod.setAccessible(true);
				activityResultMethod.invoke(this.spotActivity, requestCode,
						resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void forwardKeyDown(int keyCode, KeyEvent event) {
		if (this.spotActivityClass != null) {
			try {
				Method keyDownMethod = spotActivityClass.getDeclaredMethod(
						"onKeyDown", Integer.TYPE, KeyEvent.class);

				if (keyDownMethod == null) {
					TLog.log(TAG, "keyDownMethod is null");
					return;
				}

				keyDownMethod.setAccessible(true);
				keyDownMethod.invoke(this.spotActivity, keyCode, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The method is invoked with the Class object as receiver, which Method.invoke ignores only
	 * for static methods, so the plugin's showSpotAd must be static and declared as taking
	 * (Context, Object).
	 */
	public void showSpotAd(Context context, SpotListener spotListener) {
		if (this.ready && this.spotLoaderRef != null)
			try {
				if (spotManagerClass != null) {
					Method showSpotAdMethod = spotManagerClass.getDeclaredMethod("showSpotAd", new Class[] {Context.class,
							Object.class});

					if (showSpotAdMethod == null) {
						TLog.log(TAG, "showSpotAdMethod is null");
						return;
					}

					showSpotAdMethod.setAccessible(true);
					showSpotAdMethod.invoke(spotManagerClass, context,
							spotListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Stores the arguments in the inherited fields so that reload can replay this call.
	 */
	public void init(Context context, String appId, String appSecret,
			String buildType) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.buildType = buildType;

		this.context = context;
		// Directory where DexClassLoader writes the optimized dex.
		String optDir = StorageUtil.getDexOutputDir(this.context);

		if (isPluginReady(context)) {
			this.ready = true;
			
			try {
				// The parent is this class's own loader, so both plugin dex files can also resolve
				// the host's classes.
				if (baseLoaderRef == null) {
					String baseDexPath = getBaseDexPath();
					DexClassLoader baseLoader = new DexClassLoader(baseDexPath,
							optDir, null, getClass().getClassLoader());
					baseLoaderRef = new WeakReference(baseLoader);
				}

				if ((this.spotLoaderRef == null) && (baseLoaderRef != null)) {
					String spotDexPath = getPluginDexPath();
					DexClassLoader spotLoader = new DexClassLoader(spotDexPath,
							optDir, null,
							(ClassLoader) baseLoaderRef.get());
					this.spotLoaderRef = new WeakReference(spotLoader);
				}

				if (this.spotLoaderRef != null) {
					if (this.spotManagerClass == null) {
						this.spotManagerClass = ((DexClassLoader) this.spotLoaderRef
								.get()).loadClass(SPOT_AD_MANAGER_CLASS);
					}

					if (this.spotManagerClass != null) {
						Method initMethod = this.spotManagerClass
								.getDeclaredMethod("init", Context.class,
										String.class, String.class, Handler.class);

						if (initMethod == null) {
							TLog.log(TAG, "initMethod is null");
							return;
						}

						initMethod.setAccessible(true);

						// The plugin's static init gets appId, appSecret and the handler;
						// buildType is only stored here.
						initMethod.invoke(this.spotManagerClass, context,
								appId, appSecret, this.handler);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Leaves ready false so that a later reload retries the whole init.
				this.ready = false;
			}
		} else {
			this.ready = false;
			TLog.log(TAG, "spot plugin is not ready!");
			return;
		}
	}

	/**
	 * Relays onConfigurationChanged to the plugin activity; it does nothing before
	 * startSpotActivity.
	 */
	void forwardConfigurationChanged(Configuration conf) {
		if (this.spotActivityClass != null) {
			try {
				Method onConfigurationChangedMethod = spotActivityClass
						.getDeclaredMethod("onConfigurationChanged",
								Configuration.class);

				if (onConfigurationChangedMethod == null) {
					TLog.log(TAG, "onConfigurationChangedMethod is null");
					return;
				}

				onConfigurationChangedMethod.setAccessible(true);

				onConfigurationChangedMethod.invoke(this.spotActivity, conf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Relays onSaveInstanceState to the plugin activity; it does nothing before startSpotActivity.
	 */
	void forwardSaveInstanceState(Bundle bundle) {
		if (this.spotActivityClass != null) {
			try {
				Method onSaveInstanceStateMethod = spotActivityClass
						.getDeclaredMethod("onSaveInstanceState", Bundle.class);

				if (onSaveInstanceStateMethod == null) {
					TLog.log(TAG, "onSaveInstanceStateMethod is null");
					return;
				}

				onSaveInstanceStateMethod.setAccessible(true);

				onSaveInstanceStateMethod.invoke(this.spotActivity, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call reloads the activity class and replaces any earlier plugin activity object. The
	 * order matters: setParams runs before onCreate so the plugin already has the host activity
	 * and the handler when onCreate runs.
	 */
	void startSpotActivity(Bundle activityArgs, Activity activity) {
		this.activity = activity;

		try {
			if (this.spotLoaderRef != null) {
				this.spotActivityClass = ((DexClassLoader) this.spotLoaderRef
						.get()).loadClass(SPOT_ACTIVITY_CLASS);

				if (this.spotActivityClass == null) {
					TLog.log(TAG, "spotCls is null");
					return;
				}

				// getConstructor finds only a public no-argument constructor, so the plugin class
				// must declare one.
				Constructor spotCons = this.spotActivityClass.getConstructor();

				if (spotCons == null) {
					TLog.log(TAG, "spotCons is null");
					return;
				}

				this.spotActivity = spotCons.newInstance();

				Method setMethod = this.spotActivityClass.getDeclaredMethod(
						"setParams", Activity.class, Handler.class, Bundle.class);

				if (setMethod == null) {
					TLog.log(TAG, "setMethod is null");
					return;
				}

				setMethod.setAccessible(true);
				setMethod.invoke(this.spotActivity, activity, this.handler,
						this.activityArgs);

				Method onCreateMethod = this.spotActivityClass
						.getDeclaredMethod("onCreate", Bundle.class);

				if (onCreateMethod == null) {
					TLog.log(TAG, "onCreateMethod is null");
					return;
				}

				onCreateMethod.setAccessible(true);

				onCreateMethod.invoke(this.spotActivity, activityArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relays onResume to the plugin activity instance.
	 */
	void forwardResume() {
		if (this.spotActivityClass != null) {
			try {
				Method onResumeMethod = this.spotActivityClass
						.getDeclaredMethod("onResume");

				if (onResumeMethod == null) {
					TLog.log(TAG, "onResumeMethod is null");
					return;
				}

				onResumeMethod.setAccessible(true);
				onResumeMethod.invoke(this.spotActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Relays onKeyUp, looked up as (int, KeyEvent).
	 */
	void forwardKeyUp(int keyCode, KeyEvent event) {
		if (this.spotActivityClass != null) {
			try {
				Method keyUpMethod = this.spotActivityClass.getDeclaredMethod(
						"onKeyUp", new Class[] { Integer.TYPE, KeyEvent.class });

				if (keyUpMethod == null) {
					TLog.log(TAG, "keyUpMethod is null");
					return;
				}

				keyUpMethod.setAccessible(true);
				keyUpMethod.invoke(this.spotActivity, keyCode, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void reload() {
		if (!this.ready) {
			init(this.context, this.appId, this.appSecret, this.buildType);
		}
	}

	@Override
	public void destroy() {
		if (this.spotLoaderRef != null)
			try {
				if (this.spotManagerClass != null) {
					Method destroyMethod = this.spotManagerClass
							.getDeclaredMethod("destroy");

					if (destroyMethod == null) {
						TLog.log(TAG, "destroyMethod is null");
						return;
					}

					destroyMethod.setAccessible(true);
					destroyMethod.invoke(this.spotManagerClass);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		baseLoaderRef = null;

		this.spotLoaderRef = null;
		this.spotManagerClass = null;
		this.spotActivityClass = null;
		this.spotActivity = null;
		this.activity = null;
		this.activityArgs = null;
		this.ready = false;

		if (instance != null) {
			instance = null;
		}
		super.destroy();
	}

	/**
	 * Relays onDestroy to the plugin activity; the reference to it is kept afterwards.
	 */
	void forwardDestroy() {
		if (this.spotActivityClass != null) {
			try {
				Method onDestroyMethod = this.spotActivityClass
						.getDeclaredMethod("onDestroy");

				if (onDestroyMethod == null) {
					TLog.log(TAG, "onDestroyMethod is null");
					return;
				}

				onDestroyMethod.setAccessible(true);
				onDestroyMethod.invoke(this.spotActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
