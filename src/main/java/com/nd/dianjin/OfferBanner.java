/*
 * Rotating ad banner: a RelativeLayout holding a ViewSwitcher with two BannerView children,
 * switched with an in/out animation pair picked by AnimationType. Every constructor runs
 * initMembers, then applies config, refresh interval and request type, then initView and
 * setAnimationType, because the switcher, the animation maps and the default config must exist
 * before they are configured or filled. Looping runs on MSG_WHAT_BANNER_LOOP messages sent to a
 * BannerHandler holding this banner: playDelayed queues one, stopPlay drops it, and attach, detach
 * and visibility changes pick between them. Ads are fetched by page through WebServiceQueue, read
 * back from AppListCache, and the shown banner is registered with DownloadReceiver for download
 * updates.
 */
package com.nd.dianjin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AnimationFactory;
import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppInfoCallback;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.AppUtil;
import com.nd.dianjin.other.BannerHandler;
import com.nd.dianjin.other.BannerListener;
import com.nd.dianjin.other.BannerReceiver;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.WebServiceQueue;
import com.nd.dianjin.resource.BannerConfig;

import java.util.HashMap;
import java.util.List;

/**
 * 轮播显示广告的Banner
 */
public class OfferBanner extends RelativeLayout {

	// =================常量开始=====================//
	private static final int MSG_WHAT_BANNER_LOOP = 1;// 广告轮播的消息类型

	/**
	 * Lower bound as well as default for the refresh interval in milliseconds: setRefreshInterval
	 * raises anything smaller to this value.
	 */
	private static final int DEFAULT_REFRESHINTERVAL = 5000; // 广告刷新间隔默认值
	private static final String TAG = "OfferBanner";

	/**
	 * Constant order matters: the XML "banner_style" attribute indexes values(), so 0 is BLUE and
	 * 3 is PINK.
	 */
	public enum OfferBannerStyle {
		BLUE, BROWN, ORANGE, PINK
	}

	/**
	 * Constant order matters: the XML "transition" attribute indexes values(), so 0 is
	 * ANIMATION_PUSHUP and 3 is ANIMATION_HYPERSPACE.
	 */
	public static enum AnimationType {
		ANIMATION_PUSHUP,
		ANIMATION_PUSHLEFT,
		ANIMATION_FADE,
		ANIMATION_HYPERSPACE,
	}
	
	// =============常量结束===========//
	/**
	 * 默认配色方案
	 */
	public BannerConfig mBannerConfig;

	/**
	 * Receives the two BannerViews added in attachBanners; getCurrentView is cast to BannerView
	 * throughout this class.
	 */
	public ViewSwitcher mBannersSwitcher;

	/**
	 * 存放动画效果的map
	 */
	private HashMap<AnimationType, AnimationSet> mAnimationInMap;
	/**
	 * Both maps are filled in initMembers with an entry for every AnimationType and are read only
	 * by setAnimationType.
	 */
	private HashMap<AnimationType, AnimationSet> mAnimationOutMap;

	/**
	 * 当前播放的广告序号
	 */
	public int mPlayingIndex = 0;

	/**
	 * 每页个数
	 */
	private int mPageSize = 10;

	/**
	 * 刷新时间
	 */
	public int mRefreshInterval = DEFAULT_REFRESHINTERVAL;// 默认5秒

	/**
	 * 最大宽高
	 */
	private int mMaxWidth = 0;
	/**
	 * Zero, the default, or any negative value means no limit, because onMeasure clamps only when
	 * the value is positive.
	 */
	private int mMaxHeight = 0;
	
	/**
	 * Stays 0 unless setRequestType receives 1 or 2; it is sent with every page request in
	 * requestAppInfo.
	 */
	public int mRequestType = 0; //请求广告类型
		
	/**
	 * a broadcast receiver to receive the command of renewing banner view.
	 */
	private final BroadcastReceiver receiver = new BannerReceiver(this);
	/**
	 * Built in initialize and used by onAttachedToWindow, so it is non-null once any constructor
	 * has finished.
	 */
	private IntentFilter filter;

	// handler;
	private Handler mHandler = new BannerHandler(this);

	/**
	 * Example: (ctx, 3000, ANIMATION_FADE, null, 5) keeps the default config from initMembers and
	 * gives a 5000 ms interval, request type 0 and fade animations.
	 */
	public OfferBanner(Context context,
			int refreshInterval, AnimationType animationType, BannerConfig bannerConfig, int requestType) {
		super(context);
		initMembers();
		setColorConfig(bannerConfig);
		setRefreshInterval(refreshInterval);
		setRequestType(requestType);
		initView();
		setAnimationType(animationType);
	}

	/**
	 * Inflation constructor: attributes are read from the app's own resource namespace,
	 * setupBannerConfig writes the colours into the config that initMembers just created, and then
	 * the same setter sequence runs as in the other constructors.
	 */
	public OfferBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		String nameSpace = getNameSpace(context);
		initMembers();

		// 读取配色方案
		BannerConfig bannerConfig = setupBannerConfig(mBannerConfig, nameSpace,
				attrs);
		// 读取刷新时间
		int refreshInterval = attrs.getAttributeUnsignedIntValue(nameSpace,
				"refresh_interval", DEFAULT_REFRESHINTERVAL);

		// A value below 0 or above 3 throws ArrayIndexOutOfBoundsException during inflation.
		AnimationType animationType = AnimationType.values()[attrs
				.getAttributeIntValue(nameSpace, "transition", 0)];
		// 请求广告类型
		int requestType = attrs.getAttributeUnsignedIntValue(nameSpace,
				"request_type", 0);
		setColorConfig(bannerConfig);
		setRefreshInterval(refreshInterval);
		setRequestType(requestType);
		initView();
		setAnimationType(animationType);
	}

	public OfferBanner(Context context) {
		// Defaults: 5000 ms, ANIMATION_PUSHUP, a fresh BannerConfig and request type 0.
		this(context, DEFAULT_REFRESHINTERVAL, AnimationType.values()[0], new BannerConfig(), 0);
	}

	public OfferBanner(Context context, int refreshInterval, AnimationType animationType, BannerConfig bannerConfig) {
		// setRequestType rejects the -1 request type, so mRequestType stays 0.
		this(context, refreshInterval, animationType, bannerConfig, -1);
	}


	/**
	 * 最大宽度
	 * 
	 * @param width
	 *            像素
	 */
	public void setMaxWidth(int width) {
		// onMeasure reads this on the next measure pass; setting it does not request a layout
		// itself.
		mMaxWidth = width;
	}

	/**
	 * 最大高度
	 * 
	 * @param height
	 *            像素
	 */
	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	/**
	 * Each registration here is paired with the unregister in onDetachedFromWindow, so each attach
	 * needs a detach before the next attach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// registerShowView registers views under the host Context's class name, so this removes
		// every view registered under that name.
		DownloadReceiver.getInstance().unregisterViewsByTitle(
				getContext().getClass().getName());
		getContext().unregisterReceiver(receiver);
		stopPlay();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Playback runs only while the window is visible and the shown app is not downloading;
		// otherwise the queued loop message is removed.
		boolean closeBannerView = true;
		if (visibility == View.VISIBLE) {
			closeBannerView = false;
			// The package list is refreshed and the current banner re-bound, so an app installed
			// while the window was hidden shows its new install state on return.
			AppUtil.refreshPackages();
			BannerView bannerView = (BannerView) mBannersSwitcher
					.getCurrentView();
			AppInfo appInfo = bannerView.getAppInfo();
			if (appInfo != null) {
				bannerView.setBannerInfo(appInfo, mBannerConfig);
				// 下载中时暂停轮播
				closeBannerView = (appInfo.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADING);
			}
		}

		if (closeBannerView) {
			stopPlay();
		} else {
			// A zero delay queues the next loop step at once; a banner with no AppInfo bound yet
			// also starts playback.
			playDelayed(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Clamps only when the parent offers more than the maximum. Example: with a max width of
		// 320 px, an offer of 480 EXACTLY becomes 320 AT_MOST, and an offer of 240 passes through
		// unchanged.
		if (mMaxWidth > 0 && measuredWidth > mMaxWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
					MeasureSpec.AT_MOST);
		}

		if (mMaxHeight > 0 && measuredHeight > mMaxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 初始化一些变量
	 */
	private void initMembers() {
		// Must run first in every constructor, since later steps read the switcher, both animation
		// maps and mBannerConfig; setColorConfig(null) keeps this default.
		mBannerConfig = new BannerConfig();
		mAnimationInMap = new HashMap<AnimationType, AnimationSet>();
		mAnimationOutMap = new HashMap<AnimationType, AnimationSet>();
		mBannersSwitcher = new ViewSwitcher(getContext());
		initBannerInAnimation();
		initBannerOutAnimation();
	}

	/**
	 * 初始化广告
	 * 
	 */
	private void initView() {
		initialize();
		attachBanners();
	}

	/**
	 * Prepares the IntentFilter; it must run before the view is attached, because
	 * onAttachedToWindow registers the receiver with it.
	 */
	private void initialize() {
		// No scroll bars
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// A broadcast receiver to receive the command for renewing banner view.
		// filter锁屏解锁时用到
		filter = new IntentFilter();
		// Besides ACTION_USER_PRESENT the filter gets one action named after a package:
		// AppSettings' packageName when it is set, otherwise this app's own package name.
		filter.addAction(Intent.ACTION_USER_PRESENT);

		// registered while attached to a window
		Context context = getContext();
		String packageName = AppSettings.getInstance().packageName;

		// Register a broadcast receiver for specific command defined by static
		// package name.
		if (TextUtils.isEmpty(packageName)) {
			filter.addAction(context.getPackageName());
		} else {
			filter.addAction(packageName);
		}
	}

	/**
	 * 读取色彩配置
	 * 
	 * @param bannerConfig
	 * @param attrs
	 * @return
	 */
	private BannerConfig setupBannerConfig(BannerConfig bannerConfig,
			String nameSpace, AttributeSet attrs) {
		// Each colour falls back to a built-in ARGB default when its attribute is absent; all are
		// stored on the config before the style is applied.
		int backgroundColor = attrs.getAttributeUnsignedIntValue(nameSpace,
				"background_color", 0xff1673b1);
		int nameColor = attrs.getAttributeUnsignedIntValue(nameSpace,
				"name_color", 0xffffffff);
		int detailColor = attrs.getAttributeUnsignedIntValue(nameSpace,
				"content_color", 0xffffff66);
		int rewardColor = attrs.getAttributeUnsignedIntValue(nameSpace,
				"tips_color", 0xff66ccff);
		int style = attrs.getAttributeIntValue(nameSpace, "banner_style",
				0);
		int overlayColor = attrs.getAttributeUnsignedIntValue(nameSpace,
				"overlay_color", 0xff6eadd8);

		bannerConfig.setOverlayColor(overlayColor);
		bannerConfig.setBackgroundColor(backgroundColor);
		bannerConfig.setNameColor(nameColor);
		bannerConfig.setDetailColor(detailColor);
		bannerConfig.setRewardColor(rewardColor);
		// style为-1时不设置
		if (style != -1) {
			// The default of 0 selects BLUE, so a style is always set unless the layout gives -1;
			// a value above 3 throws ArrayIndexOutOfBoundsException.
			OfferBannerStyle bannerStyle = OfferBannerStyle.values()[style];
			bannerConfig.setBannerStyle(bannerStyle);
		}

		return bannerConfig;
	}

	/**
	 * The background colour is applied first and then replaced by the style's drawable when a
	 * style is set, so the plain colour shows only on banners with no style.
	 */
	private BannerView setupBannerView(BannerView bannerView,
			BannerConfig bannerConfig) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bannerView.setLayoutParams(params);
		bannerView.setBackgroundColor(bannerConfig.getBackgroundColor());
		if (bannerConfig.getBannerStyle() != null) {
			bannerView.setBackgroundDrawable(getBackgroundDrawable(bannerConfig
					.getBannerStyle()));
		}
		return bannerView;
	}

	/**
	 * Attach child views to ourself.
	 */
	private void attachBanners() {
		// 70 dp converted to pixels for the current density; it becomes the fixed height of the
		// switcher.
		int bannerHeight = DensityUtils.dipToPx(getContext(), 70f);

		setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);
		// Banners view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		mBannersSwitcher.setLayoutParams(params);

		// Listener for banners.
		BannerListener listener = new BannerListener(this);
		BannerView bannerView0 = new BannerView(getContext(), mBannerConfig.getBannerStyle(),
				listener);
		BannerView bannerView1 = new BannerView(getContext(), mBannerConfig.getBannerStyle(),
				listener);
		// Both children get the same layout and background; the switcher alternates between this
		// pair.
		mBannersSwitcher.addView(setupBannerView(bannerView0, mBannerConfig));
		mBannersSwitcher.addView(setupBannerView(bannerView1, mBannerConfig));
		// These params, passed to addView, are the ones the switcher is laid out with: full width
		// and a fixed 70 dp height.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, bannerHeight);
		addView(mBannersSwitcher, layoutParams);		
	}

	/**
	 * Removing before sending keeps at most one loop message queued, so repeated calls restart the
	 * delay instead of stacking steps. Example: two calls with 5000, one second apart, fire once,
	 * five seconds after the second call.
	 */
	public final void playDelayed(int delayMillis) {
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_BANNER_LOOP, delayMillis);
	}

	/**
	 * Only drops the queued message; the current banner and mPlayingIndex are left as they are.
	 */
	public final void stopPlay() {
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
	}

	/**
	 * Builds the custom-attribute namespace by appending this app's package name to the Android
	 * resource schema prefix; the inflation constructor reads every attribute under it.
	 */
	private String getNameSpace(Context context) {
		String nameSpace = "http://schemas.android.com/apk/res/"
				+ context.getPackageName().toString();
		return nameSpace;
	}

	/**
	 * 执行异步读取更多广告对象
	 */
	public final void requestAppInfo() {
		// The start offset is 0 while mPlayingIndex is 0, and one past it otherwise. Example: with
		// mPlayingIndex 9 and page size 10, the request starts at item 10. The result goes to an
		// AppInfoCallback that holds this banner.
		WebServiceQueue.enqueue(
				mPlayingIndex == 0 ? mPlayingIndex : mPlayingIndex + 1,
				mPageSize, mRequestType, new AppInfoCallback(this));
	}

	/**
	 * 背景
	 */
	private Drawable getBackgroundDrawable(OfferBannerStyle bannerStyle) {
		// Looks up the image name for the style in DrawableHelper.bannerImages and loads it
		// through DrawableHelper.
		Drawable backgroundDrawable = DrawableHelper.loadDrawable(
				getContext(), DrawableHelper.bannerImages.get(
						bannerStyle));

		return backgroundDrawable;
	}

	/**
	 * 显示下载相关信息
	 * 
	 */
	public final void showDownLoadInfo(AppInfo appInfo) {
		// Works on the banner currently shown, not on the one about to switch in.
		BannerView bannerView = (BannerView) mBannersSwitcher.getCurrentView();

		bannerView.mDownloadBar.setTotalFileSize(appInfo.getSize());

		bannerView.mReward.setTextColor(0xffffffff);
		// The reward line is forced to white and its text is built by AppInfo from the given
		// prefix.
		bannerView.mReward.setText(appInfo.getRewardTip("激活获得"));

		// logo图片
		ImageLoader imageLoader = ImageLoader.getInstance(getContext(),"dianjin_default_img.png");
		imageLoader.display(appInfo.getIconUrl(), bannerView.mLogo);

		bannerView.setupDownloadInfo(appInfo);

		// Registration comes last, so DownloadReceiver updates for this app's URL reach a view
		// that is already filled in.
		registerShowView(bannerView);

	}

	/**
	 * 注册信息和更新UI的
	 */
	public final void registerShowView(BannerView bannerView) {
		// With an empty or null download URL there is nothing to track: the views stay
		// unregistered and only a warning is logged.
		if (!TextUtils.isEmpty(bannerView.getAppInfo().getDownloadUrl())) {
			String name = getContext().getClass().getName();
			// Each view is unregistered before being registered again under the current URL and
			// the host class name, which onDetachedFromWindow later uses to remove them together.
			DownloadReceiver.getInstance().unregisterView(bannerView);
			DownloadReceiver.getInstance().unregisterView(
					bannerView.mDownloadBar);
			DownloadReceiver.getInstance().registerView(bannerView,
					bannerView.getAppInfo().getDownloadUrl(), name);
			DownloadReceiver.getInstance().registerView(
					bannerView.mDownloadBar,
					bannerView.getAppInfo().getDownloadUrl(), name);
		} else {
			Logger.warn("OfferBanner",
					"registerShowView bannerView.url is null");
		}
	}

	/**
	 * 获取缓冲广告信息
	 * 
	 * @param cacheKey
	 * @return
	 */
	public final AppInfo getAppBean(int cacheKey) {
		// Returns the item after the playing one. Example: mPlayingIndex 0 reads index 1, and -1
		// reads index 0; an index past the end of the cached list throws
		// IndexOutOfBoundsException.
		int index = mPlayingIndex >= 0 ? mPlayingIndex + 1 : 0;

		List<AppInfo> appInfoArray = AppListCache.getAppList(cacheKey);
		return appInfoArray.get(index);
	}

	/**
	 * 设置刷新间隔
	 * 
	 * @param refreshinterval
	 */
	private void setRefreshInterval(int refreshinterval) {
		// Example: 3000 becomes 5000, and 8000 is kept.
		if (refreshinterval >= DEFAULT_REFRESHINTERVAL) {
			mRefreshInterval = refreshinterval;
		} else {
			mRefreshInterval = DEFAULT_REFRESHINTERVAL;
		}
	}

	/**
	 * 配色
	 * 
	 * @param config
	 */
	private void setColorConfig(BannerConfig config) {
		// A null config keeps the one created in initMembers.
		if (config != null) {
			mBannerConfig = config;
		}
	}

	private void setRequestType(int requesttype) {
		// Any other value, including the -1 from the four-argument constructor, leaves the field
		// unchanged.
		if (requesttype == 1 || requesttype == 2) {
			mRequestType = requesttype;
		}
	}

	/**
	 * 动画
	 * 
	 */
	private void setAnimationType(AnimationType type) {
		// A type with no entry, such as null, yields null animations, so the switcher then changes
		// views without animating.
		mBannersSwitcher.setInAnimation(mAnimationInMap.get(type));
		mBannersSwitcher.setOutAnimation(mAnimationOutMap.get(type));
	}

	private void initBannerInAnimation() {
		// Together with initBannerOutAnimation this gives every AnimationType both an in and an
		// out animation, all built from this view's context.
		mAnimationInMap.put(AnimationType.ANIMATION_FADE,
				AnimationFactory.fadeIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_HYPERSPACE,
				AnimationFactory.hyperspaceIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_PUSHLEFT,
				AnimationFactory.pushLeftIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_PUSHUP,
				AnimationFactory.pushUpIn(getContext()));
	}

	private void initBannerOutAnimation() {
		mAnimationOutMap.put(AnimationType.ANIMATION_FADE,
				AnimationFactory.fadeOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_HYPERSPACE,
				AnimationFactory.hyperspaceOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_PUSHLEFT,
				AnimationFactory.pushLeftOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_PUSHUP,
				AnimationFactory.pushUpOut(getContext()));
	}

}
