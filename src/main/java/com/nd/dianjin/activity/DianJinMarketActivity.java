/*
 * Shows an in-app web market page in a WebView, framed by a themed title bar with a close button
 * and a bottom toolbar of home, back, forward, refresh and account buttons. onCreate picks a theme
 * from the intent's style index, builds the layout, then POSTs the stored session id and token to
 * the market index page. onClick dispatches toolbar clicks by view ID. updateNavigationState
 * re-skins the buttons as the URL and WebView history change. Static accessors expose private
 * views to code holding an instance. UrlCheckTask probes a URL with a HEAD request and shows the
 * failure view on 4xx or 5xx replies.
 */
package com.nd.dianjin.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.DownloadListenerHandler;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.MarketChromeClient;
import com.nd.dianjin.other.MarketSessionListener;
import com.nd.dianjin.other.NinePatchUtils;
import com.nd.dianjin.other.OfferWallButtons;
import com.nd.dianjin.other.OfferWallButtons.ButtonType;
import com.nd.dianjin.other.OfferWallTextViews;
import com.nd.dianjin.other.OfferWallTheme;
import com.nd.dianjin.other.TaskHost;
import com.nd.dianjin.other.WebViewClientHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

public class DianJinMarketActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	/**
	 * onClick tells these buttons apart by the view IDs set when they are created, not by these
	 * fields.
	 */
	private Button backButton, forwardButton, homeButton, accountButton,refreshButton,closeButton;
	private ProgressBar progressBar;
	private TextView titleView;
	private String tag = "DianJinMarketActivity";
	/**
	 * createTitleBar reads this for the nav bar and close button images, so it must be set before
	 * createMainLayout runs.
	 */
	private DianJinPlatform.OfferWallStyle style;

	/**
	 * Static accessors expose private fields to code outside the class that holds an instance.
	 */
	public static WebView getWebView(DianJinMarketActivity a) {
		return a.webView;
	}

	public static String getTag(DianJinMarketActivity a) {
		return a.tag;
	}


	public static ProgressBar getProgressBar(DianJinMarketActivity a) {
		return a.progressBar;
	}

	public static TextView getTitleView(DianJinMarketActivity a) {
		return a.titleView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBottomShow(true);
		super.onCreate(savedInstanceState);
		// The style has to be set before the layout is built, because the title bar builder reads
		// it.
		setStyle(getIntent().getIntExtra("style", 0));
		// createMainLayout also assigns webView, so the POST below depends on this call having run
		// first.
		setContentView(createMainLayout());
		// Sends the session as a form body: sessionId abc and token xyz give the UTF-8 bytes of
		// id=abc&token=xyz, with the values inserted as they are.
		webView.postUrl("http://market.example/index.php/sdk_web/index/index/",
				EncodingUtils.getBytes(
						String.format("id=%s&token=%s", new String(
								AppSettings.getInstance().sessionId),
								AppSettings.getInstance().token), "UTF-8"));
	}


	/**
	 * Children are placed by RelativeLayout rules that refer to sibling IDs. The title bar (10120)
	 * sits at the top and the toolbar (10116) at the bottom. The progress bar (10118) sits just
	 * above the toolbar, and the WebView fills the space between the title bar and the progress
	 * bar. Add order only sets drawing order.
	 */
	private RelativeLayout createMainLayout() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(createTitleBar());
		layout.addView(createToolbar());
		progressBar = createProgressBar();
		layout.addView(progressBar);
		webView = createWebView();
		layout.addView(webView);
		return layout;
	}

	/**
	 * Static entry point that lets outside code trigger a fresh balance request on this activity.
	 */
	public static void refreshBalance(DianJinMarketActivity a) {
		a.requestBalance();
	}

	private void requestBalance() {
		DianJinPlatform.getBalance(this, new MarketSessionListener(this));
	}

	private void setStyle(int index) {
		// The index is used as an ordinal, so it must lie within the enum range or the array
		// access throws; the intent default 0 selects the first style.
		style = DianJinPlatform.OfferWallStyle.values()[index];
	}

	private RelativeLayout createTitleBar() {
		RelativeLayout layout = new RelativeLayout(this);
		// The WebView's BELOW rule references this ID, so changing it breaks the page's placement
		// under the title bar.
		layout.setId(10120);
		layout.setBackgroundDrawable(DrawableHelper.loadDrawable(this,
				DrawableHelper.getStyleConfig(style).getNavbarImage()));

		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtils.dipToPx(this, 50));
		hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.setLayoutParams(hintParams);

		closeButton = OfferWallButtons.createButton(ButtonType.BACK, style);
		closeButton.setText("关闭");
		OfferWallTheme styleConfig = DrawableHelper.getStyleConfig(style);
		DrawableHelper.setButtonStateDrawablesSafe(this, closeButton,
				styleConfig.getActionButtonClickImage(),
				styleConfig.getActionButtonImage());
		// onClick finishes the activity when a view with this ID is clicked.
		closeButton.setId(10119);
		closeButton.setOnClickListener(this);
		
		titleView = OfferWallTextViews.createTitleTextView();
		titleView.setText("点金商城");
		layout.addView(closeButton);
		layout.addView(titleView);
		return layout;
	}

	private WebView createWebView() {
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);

		// Cookie acceptance is set on the process-wide CookieManager, so it applies to every
		// WebView in the app, not only this one.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		// Inside-overlay scroll bars draw over the content instead of taking width from it.
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Chrome-client, view-client and download callbacks are routed to helper classes
		// constructed with this activity.
		wv.setWebChromeClient(new MarketChromeClient(this));
		wv.setWebViewClient(new WebViewClientHandler(this));
		wv.setDownloadListener(new DownloadListenerHandler(this));
		// fills the space between the title bar and the progress bar
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The anchors 10118 and 10120 are the IDs given to the progress bar and the title bar.
		layoutParams.addRule(RelativeLayout.ABOVE, 10118);
		layoutParams.addRule(RelativeLayout.BELOW, 10120);
		wv.setLayoutParams(layoutParams);
		return wv;
	}

	private ProgressBar createProgressBar() {
		// The three-argument constructor applies the horizontal bar style; without it the
		// ProgressBar would be a spinner.
		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(10118);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtils.dipToPx(this, 10));
		// Anchored to the toolbar's ID 10116, so this 10dp bar stays just above the bottom
		// toolbar.
		layoutParams.addRule(RelativeLayout.ABOVE, 10116);
		progressBar.setLayoutParams(layoutParams);
		return progressBar;
	}

	private LinearLayout createToolbar() {
		LinearLayout progressLayout = new LinearLayout(this);
		progressLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A failure to load the nine-patch is only printed; the toolbar is still built, just
		// without that background.
		try {
			progressLayout.setBackgroundDrawable(NinePatchUtils.loadDrawable(this, "dianjin_market_bg.9.png"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		progressLayout.setId(10116);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtils.dipToPx(this, 50));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressLayout.setLayoutParams(layoutParams);
		
		// Home starts disabled because the first page posted is the home page, and back and
		// forward start disabled because there is no history yet. Refresh and account start
		// enabled.
		homeButton = createHomeButton();
		setHomeEnabled(false);
		progressLayout.addView(homeButton);
		backButton = createBackButton();
		
		
		// Four weight-1 spacers sit between the five 30dp buttons and split the leftover width
		// equally, so 300px of spare width gives 75px per gap.
		progressLayout.addView(createDefaultSpacer());
		progressLayout.addView(backButton);
		setBackEnabled(false);
		
		progressLayout.addView(createDefaultSpacer());
		forwardButton = createForwardButton();
		progressLayout.addView(forwardButton);
		setForwardEnabled(false);
		accountButton = createAccountButton();

		progressLayout.addView(createDefaultSpacer());
		refreshButton = createRefreshButton();
		setRefreshEnabled(true);
		progressLayout.addView(refreshButton);
		progressLayout.addView(createDefaultSpacer());
		accountButton = createAccountButton();
		setAccountEnabled(true);
		progressLayout.addView(accountButton);
		
		return progressLayout;

	}

	/**
	 * Each toolbar button gets its own ID for onClick; its images are applied later by the
	 * matching set*Enabled method.
	 */
	private Button createRefreshButton() {
		Button button = createToolbarButton();
		button.setId(10112);
		button.setOnClickListener(this);
		return button;
	}
	private Button createHomeButton() {
		Button button = createToolbarButton();
		button.setId(10115);
		// The cast works because createToolbarButton installed LinearLayout params. Editing that
		// same object in place adds the 20dp left margin without calling setLayoutParams again.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();	
		params.leftMargin = DensityUtils.dipToPx(this, 20);
		button.setOnClickListener(this);
		return button;
	}

	private Button createBackButton() {
		Button back = createToolbarButton();
		back.setId(10113);
		back.setOnClickListener(this);
		return back;
	}

	private Button createForwardButton() {
		Button forward = createToolbarButton();
		forward.setId(10114);
		forward.setOnClickListener(this);
		return forward;
	}

	private Button createAccountButton() {
		Button forward = createToolbarButton();
		// Mirrors the home button with a 20dp right margin, so the row is inset equally at both
		// ends.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forward.getLayoutParams();	
		params.rightMargin = DensityUtils.dipToPx(this, 20);
		forward.setId(10117);
		forward.setOnClickListener(this);
		return forward;
	}

	/**
	 * Shared base for the toolbar buttons: a fixed 30dp square, centred vertically in the row,
	 * with ID, listener and images added by the caller.
	 */
	private Button createToolbarButton() {
		Button button = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DensityUtils.dipToPx(this, 30),
				DensityUtils.dipToPx(this, 30));
		params.gravity = Gravity.CENTER_VERTICAL;
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * Each set*Enabled method pairs the enabled flag with its look. Enabled builds a pressed-state
	 * drawable from the click and normal images; disabled loads the single disable image. The
	 * drawable is loaded again on every call.
	 */
	private void setHomeEnabled(boolean enabled) {
		if (enabled) {
			homeButton.setEnabled(true);
			homeButton
					.setBackgroundDrawable(DrawableHelper
							.createPressedStateDrawable(
									this,
									"dianjin_market_home_select.png",
									"dianjin_market_home.png"));
		} else {
			homeButton.setEnabled(false);
			homeButton
					.setBackgroundDrawable(DrawableHelper
							.loadDrawable(
									this,
									"dianjin_market_home_disable.png"));
		}
	}

	private void setBackEnabled(boolean enabled) {
		if (enabled) {
			backButton.setEnabled(true);
			backButton
					.setBackgroundDrawable(DrawableHelper
							.createPressedStateDrawable(
									this,
									"dianjin_goback_click.png",
									"dianjin_goback.png"));
		} else {
			backButton.setEnabled(false);
			backButton.setBackgroundDrawable(DrawableHelper.loadDrawable(this,
					"dianjin_goback_disable.png"));
		}
	}

	private void setForwardEnabled(boolean enabled) {
		if (enabled) {
			forwardButton.setEnabled(true);
			forwardButton
					.setBackgroundDrawable(DrawableHelper
							.createPressedStateDrawable(
									this,
									"dianjin_goforward_click.png",
									"dianjin_goforward.png"));
		} else {
			forwardButton.setEnabled(false);
			forwardButton
					.setBackgroundDrawable(DrawableHelper
							.loadDrawable(
									this,
									"dianjin_goforward_disable.png"));
		}
	}

	private void setRefreshEnabled(boolean enabled) {
		if (enabled) {
			refreshButton.setEnabled(true);
			refreshButton
					.setBackgroundDrawable(DrawableHelper
							.createPressedStateDrawable(
									this,
									"dianjin_refresh_click.png",
									"dianjin_refresh.png"));
		} else {
			refreshButton.setEnabled(false);
			refreshButton
					.setBackgroundDrawable(DrawableHelper
							.loadDrawable(
									this,
									"dianjin_refresh_disable.png"));
		}
	}
	private void setAccountEnabled(boolean enabled) {
		if (enabled) {
			accountButton.setEnabled(true);
			accountButton
					.setBackgroundDrawable(DrawableHelper
							.createPressedStateDrawable(
									this,
									"dianjin_account_click.png",
									"dianjin_account.png"));
		} else {
			accountButton.setEnabled(false);
			accountButton
					.setBackgroundDrawable(DrawableHelper
							.loadDrawable(
									this,
									"dianjin_account_disable.png"));
		}
	}

	private View createDefaultSpacer() {
		return createSpacer(1F);
	}

	/**
	 * FILL_PARENT width with a weight makes the view take a share of the row's leftover width in
	 * proportion to its weight, and the transparent background keeps it unseen.
	 */
	private View createSpacer(float weight) {

		View v = new View(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = weight;
		v.setBackgroundColor(Color.TRANSPARENT);
		v.setLayoutParams(params);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view ID, so these cases must match the IDs set in the create methods; any
		// other ID is ignored.
		int id = v.getId();
		switch (id) {
		case 10112:
			Logger.log(tag, "mWebView.reload---url=" + webView.getUrl());
			webView.reload();
			break;
		case 10113:
			Logger.log(tag, "mWebView.goBack()---url=" + webView.getUrl());
			webView.goBack();
			break;
		case 10114:
			Logger.log(tag, "mWebView.goForward()");
			webView.goForward();
			break;
		case 10115:
			Logger.log(tag, "mWebView.loadHomeUrl");
			// Home uses a plain GET load, so unlike onCreate it does not resend the id and token
			// form body.
			webView.loadUrl("http://market.example/index.php/sdk_web/index/index/");
			break;
		case 10117:
			webView.loadUrl("http://market.example/index.php/sdk_web/exchange/account/");
			break;
		case 10119:
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onRetry() {
		// A non-empty URL means a page was loaded before, so a reload is enough. Otherwise the
		// balance request is issued instead.
		if (!TextUtils.isEmpty(webView.getUrl())) {
			webView.reload();
			Logger.log(tag, "mWebView.reload()");
		} else {
			requestBalance();
		}
		super.onRetry();
	}
	
	/**
	 * Static bridge so outside code can refresh the toolbar state after the WebView moves to a new
	 * URL.
	 */
	public static void updateNavigation(DianJinMarketActivity a, String url) {
		a.updateNavigationState(url);
	}
	
	private void updateNavigationState(String url) {
		// Home and account are disabled only while their own page is shown: on the account URL,
		// home is enabled and account disabled. An empty or null URL leaves both unchanged, while
		// back and forward always follow the WebView history.
		if (!TextUtils.isEmpty(url)) {
			setHomeEnabled(!url.equals("http://market.example/index.php/sdk_web/index/index/"));
			setAccountEnabled(!url.equals("http://market.example/index.php/sdk_web/exchange/account/"));
		}
		setBackEnabled(webView.canGoBack());
		setForwardEnabled(webView.canGoForward());
	}
	/**
	 * A non-static inner class, so each task is tied to an activity instance and can call its
	 * showFailedView.
	 */
	public class UrlCheckTask extends TaskHost {

		String url;
		WebView webview;

		public UrlCheckTask(WebView webView, String url) {
			this.webview = webView;
			this.url = url;
		}

		@Override
		public Object doInBackground(Object... params) {
			// The status code travels as a string, so 404 becomes "404" and a failed request gives
			// "-1".
			return String.valueOf(requestStatusCode(url));
		}

		@Override
		public void onTaskEvent(Object obj, String msg) {
			String resultCode = String.valueOf(obj);
			// Matches by first digit, so any 4xx or 5xx code shows the failure view. "-1" starts
			// with '-', so a request that threw leaves the page as it is.
			if (resultCode.startsWith("4") || resultCode.startsWith("5")) {
				DianJinMarketActivity.this.showFailedView();
				// INVISIBLE, unlike GONE, keeps the WebView's space in the layout.
				webview.setVisibility(View.INVISIBLE);
			}
			super.onTaskEvent(obj, msg);
		}

		private int requestStatusCode(String url) {
			int resultCode = -1;
			// A fresh client is made per call, and the finally block shuts its connection manager
			// down whether the request succeeded or threw.
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// HEAD asks only for the status line and headers, not the page body.
				HttpHead headRequest = new HttpHead(url);
				HttpResponse response = client.execute(headRequest);
				StatusLine statusLine = response.getStatusLine();
				resultCode = statusLine.getStatusCode();
			} catch (IOException e) {
				// a failed request leaves -1
			} finally {
				client.getConnectionManager().shutdown();
			}
			return resultCode;
		}
	}
	

}
