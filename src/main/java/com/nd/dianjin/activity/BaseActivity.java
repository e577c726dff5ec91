/*
 * Base activity for the SDK screens: its content is one FrameLayout that stacks the subclass's
 * view beneath a failure view and a lazily built loading view, toggled by showFailedView,
 * showProgress and their hide methods. Every setContentView override inserts at index 0, so
 * overlays stay on top, and the show methods also bring theirs to the front. AppSettings is saved
 * to the state Bundle and read back on restore, and also in onCreate when DianJinPlatform.sContext
 * is null. Retry taps go to a BaseClickListener built on this activity; onRetry here only hides
 * the failure view, for subclasses to extend.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.ActivityStatistics;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.BaseClickListener;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.NinePatchUtils;

/**
 * 内容显示区域在FrameLayout content里用以填充自定义布局
 */
public class BaseActivity extends Activity {
	
	/**
	 * Read only when the failure layout is built, which first happens inside onCreate; set it
	 * before super.onCreate for it to affect that layout.
	 */
	private boolean bottomShow = false;

	/**
	 * 加载失败的view.
	 */
	private View netFailView;

	/**
	 * 加载的过程中. 显示该view
	 */
	private View progressView;

	/**
	 * 主内容区
	 */
	private FrameLayout contentLayout;

	public void setBottomShow(boolean bottomShow) {
		this.bottomShow = bottomShow;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this comes before
		// super.setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Restoring here, and not only in onRestoreInstanceState, makes the settings available to
		// subclass code that runs right after super.onCreate, since onRestoreInstanceState is
		// called later, after onStart.
		if (DianJinPlatform.sContext == null) {
			// 平台上下文丢失时从Bundle恢复数据
			DianJinPlatform.sContext = getApplicationContext();
			Logger.debug("onRestoreInstanceState",
					"DianJinPlatform.sContext == null baseActivity onCreate");

			AppSettings.getInstance().loadFromBundle(savedInstanceState);
		}

		/* 整个activity视图 */
		contentLayout = new FrameLayout(this);
		
		// contentLayout must exist first; the failure view becomes its first child, hidden, and
		// content inserted later at index 0 lies under it.
		initNetFailView();

		// Calls the base class directly, because this class's own setContentView overloads insert
		// into contentLayout instead of setting the window content.
		super.setContentView(contentLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStatistics.onResume(this);
	}

	@Override
	protected void onPause() {
		// Statistics are recorded before super.onPause, the reverse of onResume, where they come
		// after super.onResume.
		ActivityStatistics.onPause(this);
		super.onPause();
	}
	/*
	 * 初始化加载失败UI
	 */
	protected void initNetFailView() {
		// Used by onCreate and by showFailedView when no failure view exists; it starts GONE so
		// nothing covers the content until it is shown.
		netFailView = createNetFailLayout();
		FrameLayout.LayoutParams layParms = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layParms.gravity = Gravity.CENTER;
		netFailView.setVisibility(View.GONE);
		contentLayout.addView(netFailView, layParms);
	}
	/*
	 * 初始化loading进度等待UI
	 */
	protected void initProgressView() {
		// Built on the first showProgress; it is added last, so it lies over the content and the
		// failure view.
		progressView = createProgressLayout();
		FrameLayout.LayoutParams layParms = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layParms.gravity = Gravity.CENTER;
		contentLayout.addView(progressView, layParms);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the layout root's own layout params are not applied;
		// setContentView(View) then makes it fill the frame.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mainView = mInflater.inflate(layoutResID, null);
		setContentView(mainView);
	}

	@Override
	public void setContentView(View view) {
		FrameLayout.LayoutParams layParms = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Index 0 puts the content beneath every overlay; unlike the two-argument overload,
		// nothing is removed here, so each call adds another child.
		contentLayout.addView(view, 0, layParms);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Example: [content, failure, progress] has 3 children, so the old content at index 0 is
		// dropped before the new view takes its place; [content, failure] has 2 and simply gains a
		// child.
		if (contentLayout.getChildCount() >= 3) {
			// 当子项有三个时，移除第一个。
			// 预防外界调用子类的setContentView,不断地添加view到contentLayout的情况
			contentLayout.removeViewAt(0);
		}
		contentLayout.addView(view, 0, params);
	}
	
	// 当应用杀，恢复时，会被调用
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.info("onRestoreInstanceState", "PlatformDataHub.getInstance().restoreData run");
		super.onRestoreInstanceState(savedInstanceState);
		// A null bundle, meaning no saved state, leaves AppSettings as it is.
		if (null != savedInstanceState) {
			AppSettings.getInstance().loadFromBundle(savedInstanceState);
			Logger.debug("onRestoreInstanceState",
					"PlatformDataHub.getInstance().mPackageName="
							+ AppSettings.getInstance().packageName);
			Logger.debug(
					"onRestoreInstanceState",
					"PlatformDataHub.getInstance().mObjectCachePath="
							+ AppSettings.getInstance().objectCachePath);
		}
	}

	// 当应用杀时，会被调用
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.info("onRestoreInstanceState", "PlatformDataHub.getInstance().saveData run");
		// Writes the same AppSettings that onCreate and onRestoreInstanceState read back.
		AppSettings.getInstance().saveToBundle(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * @param view
	 * progressView不能为空
	 */
	public void setProgressView(View view) {
		// 如果存在，先移除掉再加.
		if (progressView != null) {
			// The old view is removed first so only one progress view is in the frame; the new one
			// is centred at its own size and stays INVISIBLE until showProgress.
			contentLayout.removeView(progressView);
		}
		progressView = view;
		FrameLayout.LayoutParams layParms = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layParms.gravity = Gravity.CENTER;
		contentLayout.addView(progressView,layParms);
		progressView.setVisibility(View.INVISIBLE);
	}
	/**
	 * @param view
	 * 加载失败界面
	 * 
	 * @param btnRetryId
	 * 加载失败界面重试按钮的id值，找到该view时为其设置重试点击事件
	 */
	public void setFailedView(View view,int btnRetryId) {

		// 如果存在，先移除掉再加.
		if (netFailView != null) {
			// The old failure view is removed first so the show and hide methods act on a single
			// view.
			contentLayout.removeView(netFailView);
		}
		netFailView = view;

		FrameLayout.LayoutParams layParms = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layParms.gravity = Gravity.CENTER;
		contentLayout.addView(netFailView,layParms);
		// findViewById returns null for -1 (View.NO_ID), so setLoadFailedView attaches no retry
		// listener.
		View btnReFresh = view.findViewById(btnRetryId);
		if (btnReFresh!=null) {
			btnReFresh.setOnClickListener(clickListener);
		}
		// Starts INVISIBLE; showFailedView makes it visible.
		netFailView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * @param view
	 * 加载失败界面，不指定重试按钮
	 */
	public void setLoadFailedView(View view) {
		setFailedView(view, -1);
	}

	public void showProgress() {
		if (progressView == null) {
			initProgressView();
		}
		// bringToFront is needed because other views may have been added after this one;
		// afterwards it draws above them.
		progressView.bringToFront();
		progressView.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}
	}

	// 显示网络失败
	public void showFailedView() {
		// The failure view normally exists after onCreate; this covers the case where it does not.
		if (netFailView == null) {
			initNetFailView();
		}
		netFailView.bringToFront();
		netFailView.setVisibility(View.VISIBLE);
	}

	public void hideFailedView() {
		if (netFailView != null) {
			netFailView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Subclasses override this to reload and call super so the failure view is hidden.
	 */
	public void onRetry() {
		hideFailedView();
	}

	/**
	 * 重试点击事件
	 */
	private View.OnClickListener clickListener = new BaseClickListener(this);

	private LinearLayout createNetFailLayout() {
		final LinearLayout netFailedLayout = new LinearLayout(this);
		netFailedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		netFailedLayout.setOrientation(LinearLayout.VERTICAL);
		netFailedLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// The layout is a top spacer, then the retry area with weight 1 taking the remaining
		// height, then a matching bottom spacer when bottomShow is set, giving 50 dp gaps.
		netFailedLayout.addView(createHintView());
		netFailedLayout.addView(createRetryLayout());
		// 需要时在底部再加一个占位view
		Logger.debug("createNetWorkFailView", "mIsBottomShow="+bottomShow);
		if(bottomShow){
			netFailedLayout.addView(createHintView());
		}
		
		return netFailedLayout;
	}
	
	/**
	 * 创建重试view上面或下面用于占位的不可见view，高度固定
	 * @return
	 */
	private TextView createHintView() {
		TextView hintView = new TextView(this);
		// INVISIBLE rather than GONE, so the spacer still takes its 50 dp height.
		hintView.setVisibility(View.INVISIBLE);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 50f)));
		return hintView;
	}
	
	private LinearLayout createRetryLayout() {

		LinearLayout retryLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the retry area take all the height the spacers leave in the vertical
		// parent.
		params.weight = 1;
		retryLayout.setLayoutParams(params);
		retryLayout.setClickable(true);
		retryLayout.setGravity(Gravity.CENTER);
		retryLayout.setOrientation(LinearLayout.VERTICAL);
		retryLayout.setBackgroundColor(Color.WHITE);

		retryLayout.addView(createNetErrorText());
		retryLayout.addView(createRetryText());

		// The whole white area, not just the text, triggers retry through clickListener, which
		// already exists because field initializers run at construction, before onCreate.
		retryLayout.setOnClickListener(clickListener);
		
		return retryLayout;
	}

	private TextView createNetErrorText() {
		TextView netErrorTv = new TextView(this);
		netErrorTv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Drawable drawable = DrawableHelper.loadDrawable(this, "dianjin_none_data.png");
		// setCompoundDrawables uses the drawable's current bounds, so the 133 x 100 dp bounds must
		// be set first or nothing is drawn.
		drawable.setBounds(0, 0, DensityUtils.dipToPx(this, 133f), DensityUtils.dipToPx(this, 100f));
		netErrorTv.setCompoundDrawables(null, drawable, null, null);
		netErrorTv.setGravity(Gravity.CENTER);
		netErrorTv.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 8f));
		int padding = DensityUtils.dipToPx(this, 24f);
		netErrorTv.setPadding(padding, padding, padding, padding);
		netErrorTv.setTextColor(Color.parseColor("#969696"));
		netErrorTv.setTextSize(18f);
		netErrorTv.setText("网络不给力，请稍候重试");
		return netErrorTv;
	}
	
	private TextView createRetryText(){
		TextView retryTextTv = new TextView(this);
		retryTextTv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		retryTextTv.setTextSize(18f);
		retryTextTv.setTextColor(Color.parseColor("#0099ff"));
		int p = DensityUtils.dipToPx(this, 8f);
		retryTextTv.setPadding(p, p, p, p);
		retryTextTv.setText("点击刷新");
		return retryTextTv;
	}
	
	private LinearLayout createProgressLayout() {
		final LinearLayout progressLayout = new LinearLayout(this);
		progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		progressLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// The transparent background keeps the content below visible around the centred progress
		// box.
		progressLayout.setBackgroundColor(Color.TRANSPARENT);
		
		progressLayout.addView(createProgressBarLayout());
		
		return progressLayout;
	}
	
	private LinearLayout createProgressBarLayout(){
		final LinearLayout progressBarLayout = new LinearLayout(this);
		progressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// If the nine-patch background cannot be loaded, the error is only printed and the bar
		// shows without a background.
		try {
			progressBarLayout.setBackgroundDrawable(NinePatchUtils.loadDrawable(this, "dianjin_progress_bg.9.png"));
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// Spinner, then label, side by side in a horizontal row, centred vertically.
		progressBarLayout.addView(new ProgressBar(this), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBarLayout.setGravity(Gravity.CENTER_VERTICAL);
		progressBarLayout.addView(createLoadingText());
		
		return progressBarLayout;
	}
	
	private TextView createLoadingText(){
		TextView progressTextTv = new TextView(this);
		progressTextTv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressTextTv.setTextSize(15f);
		progressTextTv.setTextColor(Color.WHITE);
		progressTextTv.setText("努力加载中...");
		return progressTextTv;
	}

}
