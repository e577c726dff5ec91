/*
 * Builds a full-screen in-app browser: a RelativeLayout holding a thin progress strip, a
 * JavaScript-enabled WebView and a bottom toolbar of back, forward, refresh and open-in-browser
 * buttons, all routed to this view's onClick by fixed ids. ProgressChromeClient reads progressBar,
 * backButton, forwardButton and loadListener on every progress report, so it keeps the strip and
 * the history buttons in step and reports finished pages. ToolbarTouchListener shares touchStartY
 * and touchDeltaY with this view to slide the toolbar away or back on vertical drags. Callers
 * construct it with an Activity and then call loadUrl or postUrl.
 */
package cn.com.lw.adkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.lw.adk.c.BitmapDrawables;

import java.util.List;

public class BrowserView extends LinearLayout implements View.OnClickListener, Refreshable {
  /**
   * Host activity; it supplies the package manager and window service, and it is finished when a
   * view with the close id is clicked.
   */
  Activity activity;
  private WebView webView;
  LinearLayout toolbar;
  ProgressBar progressBar;
  ImageButton backButton;
  ImageButton forwardButton;
  /**
   * Y position recorded at ACTION_DOWN by ToolbarTouchListener; touchDeltaY below is updated only
   * on ACTION_MOVE, as the current Y minus this start.
   */
  int touchStartY;
  int touchDeltaY;
  /**
   * Icon pairs for the history buttons, created once in initViews; the disabled versions are
   * copies passed through AppUtils.toGrayscale, and enableButton/disableButton choose between them
   * by button id.
   */
  private Drawable backDisabledIcon;
  private Drawable backEnabledIcon;
  private Drawable forwardDisabledIcon;
  private Drawable forwardEnabledIcon;
  /**
   * These ids dispatch clicks in onClick and also serve as RelativeLayout anchors (TOOLBAR,
   * PROGRESS_BAR), so each must stay distinct from the others.
   */
  private static final int BACK_BUTTON = 20001;
  private static final int FORWARD_BUTTON = 20002;
  private static final int TOOLBAR = 20003;
  private static final int PROGRESS_BAR = 20004;
  private static final int CLOSE_BUTTON = 20005;
  private static final int REFRESH_BUTTON = 20006;
  private static final int OPEN_IN_BROWSER = 20007;
  /**
   * Optional callback run when a page reaches progress 100, receiving this view's tag; while null,
   * nothing is reported.
   */
  LoadListener loadListener = null;

  /**
   * Refreshable hook; this view has nothing to redraw, so it does nothing.
   */
  @Override
  public void refresh() {
  }

  /**
   * Fills its parent and builds all children at once; activity is assigned first because initViews
   * and applyZoom read it.
   */
  public BrowserView(Activity activity) {
    super(activity);
    this.activity = activity;
    this.setOrientation(LinearLayout.VERTICAL);
    LayoutParams lp = new LayoutParams(
      LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    this.setLayoutParams(lp);
    initViews(activity);
  }

  /**
   * Makes the button clickable again; only the back and forward ids get an icon swap, and any
   * other button keeps its current image.
   */
  void enableButton(ImageButton button) {
    button.setEnabled(true);
    button.setClickable(true);
    int id = button.getId();
    switch (id) {
      case BACK_BUTTON:
        button.setImageDrawable(backEnabledIcon);
        break;
      case FORWARD_BUTTON:
        button.setImageDrawable(forwardEnabledIcon);
        break;
      default:
    }
  }

  /**
   * Counterpart of enableButton, called by ProgressChromeClient whenever the WebView cannot move
   * in that direction, so the grayscale icon always shows an empty history.
   */
  void disableButton(ImageButton button) {
    button.setEnabled(false);
    button.setClickable(false);
    int id = button.getId();
    switch (id) {
      case BACK_BUTTON:
        button.setImageDrawable(backDisabledIcon);
        break;
      case FORWARD_BUTTON:
        button.setImageDrawable(forwardDisabledIcon);
        break;
      default:
    }
  }

  /**
   * Opens url in another app through ACTION_VIEW. When queryIntentActivities finds no handler it
   * returns silently, so startActivity never gets the chance to throw ActivityNotFoundException.
   * UrlInterceptClient sends .apk links here.
   */
  void openExternal(String url) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri uri = Uri.parse(url);
    intent.setData(uri);
    PackageManager manager = activity.getPackageManager();
    List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
    if (list == null || list.size() == 0) {
      return;
    }
    activity.startActivity(intent);
  }

  private void reloadPage() {
    webView.reload();
  }

  /**
   * Uses the same handler check as openExternal, but on the URL the WebView is currently showing.
   */
  private void openInBrowser() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri uri = Uri.parse(webView.getUrl());
    intent.setData(uri);
    PackageManager manager = activity.getPackageManager();
    List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
    if (list == null || list.size() == 0) {
      return;
    }
    activity.startActivity(intent);
  }

  /**
   * Back and forward first ask the WebView about its history, so a click at either end of the
   * history does nothing.
   */
  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    switch (viewId) {
      case BACK_BUTTON:
        if (webView.canGoBack()) {
          webView.goBack();
        }
        break;
      case FORWARD_BUTTON:
        if (webView.canGoForward()) {
          webView.goForward();
        }
        break;
      case CLOSE_BUTTON:
        activity.finish();
        break;
      case REFRESH_BUTTON:
        reloadPage();
        break;
      case OPEN_IN_BROWSER:
        openInBrowser();
        break;
    }
  }

  /**
   * Moves the toolbar from its place down by one full height of itself (Y from 0 to 1.0 relative
   * to self) over 500 ms; each call returns a new set.
   */
  final AnimationSet hideAnimation() {
    AnimationSet as = new AnimationSet(true);
    TranslateAnimation tm = new TranslateAnimation(
      TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
      TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
      TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
      TranslateAnimation.RELATIVE_TO_SELF, 1.0F);
    tm.setDuration(500);
    as.addAnimation(tm);
    return as;
  }

  /**
   * Reverse of hideAnimation: starts one toolbar height below its place and slides up to rest in
   * 500 ms.
   */
  final AnimationSet showAnimation() {
    AnimationSet as = new AnimationSet(true);
    TranslateAnimation tm = new TranslateAnimation(
      TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
      TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
      TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
      TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
    tm.setDuration(500);
    as.addAnimation(tm);
    return as;
  }

  /**
   * Builds the view tree inside one RelativeLayout. The progress bar is placed ABOVE the TOOLBAR
   * id and the WebView BELOW the PROGRESS_BAR id. These rules are resolved only at layout time, so
   * it is enough that toolbar.setId(TOOLBAR) runs before the layout is added to this view.
   */
  public void initViews(Context context) {
    RelativeLayout contentView = new RelativeLayout(context);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
    // An 8-pixel-high strip across the full width, declared before its anchor toolbar exists.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 8);
    params.addRule(RelativeLayout.ABOVE, TOOLBAR);
    progressBar.setId(PROGRESS_BAR);
    progressBar.setIndeterminate(true);
    contentView.addView(progressBar, params);
    webView = new WebView(context);
    webView.setPadding(0, 0, 0, 0);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setBackgroundColor(Color.WHITE);
    webView.requestFocus();
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // applyZoom reads webView's settings, so it has to run after the WebView is created.
    applyZoom();
    // UrlInterceptClient diverts links ending in .apk to openExternal; ProgressChromeClient drives
    // the strip, the history buttons and loadListener.
    WebViewClient wvc = new UrlInterceptClient(this);
    ProgressChromeClient wcc = new ProgressChromeClient(this);
    webView.setWebChromeClient(wcc);
    webView.setWebViewClient(wvc);
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params1.addRule(RelativeLayout.BELOW, PROGRESS_BAR);
    contentView.addView(webView, params1);
    toolbar = new LinearLayout(context);
    toolbar.setBackgroundColor(0xff5297be);
    toolbar.setGravity(Gravity.CENTER_VERTICAL);
    backButton = new ImageButton(context);
    backButton.setId(BACK_BUTTON);
    // Each button builds its own StateListDrawable: a gray background while pressed and a
    // transparent one in the enabled state.
    StateListDrawable editSelected = new StateListDrawable();
    editSelected.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
    editSelected.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(0x00000000));
    backButton.setBackgroundDrawable(editSelected);
    // Both icons come from BitmapDrawables entry 14; the disabled one is the AppUtils.toGrayscale
    // copy.
    backDisabledIcon = AppUtils.toGrayscale(BitmapDrawables.getDrawable(activity, 14), 0.0f);
    backEnabledIcon = BitmapDrawables.getDrawable(activity, 14);
    backButton.setImageDrawable(backEnabledIcon);
    // Every toolbar button gets weight 1, so the four split the spare width equally and are
    // centered in their share.
    LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params3.weight = 1;
    params3.gravity = Gravity.CENTER;
    toolbar.addView(backButton, params3);
    backButton.setOnClickListener(this);
    forwardButton = new ImageButton(activity);
    forwardButton.setId(FORWARD_BUTTON);
    StateListDrawable editSelected2 = new StateListDrawable();
    editSelected2.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
    editSelected2.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(0x00000000));
    forwardButton.setBackgroundDrawable(editSelected2);
    forwardDisabledIcon = AppUtils.toGrayscale(BitmapDrawables.getDrawable(activity, 15), 0.0f);
    forwardEnabledIcon = BitmapDrawables.getDrawable(activity, 15);
    forwardButton.setImageDrawable(forwardDisabledIcon);
    forwardButton.setOnClickListener(this);
    LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params4.weight = 1;
    params4.gravity = Gravity.CENTER;
    toolbar.addView(forwardButton, params4);
    ImageButton refreshButton = new ImageButton(context);
    refreshButton.setId(REFRESH_BUTTON);
    refreshButton.setImageDrawable(BitmapDrawables.getDrawable(context, 24));
    StateListDrawable editSelected4 = new StateListDrawable();
    editSelected4.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
    editSelected4.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(0x00000000));
    refreshButton.setBackgroundDrawable(editSelected4);
    LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params5.weight = 1;
    params5.gravity = Gravity.CENTER;
    toolbar.addView(refreshButton, params5);
    refreshButton.setOnClickListener(this);
    ImageButton openInBrowserButton = new ImageButton(context);
    openInBrowserButton.setId(OPEN_IN_BROWSER);
    openInBrowserButton.setImageDrawable(BitmapDrawables.getDrawable(context, 18));
    StateListDrawable editSelected6 = new StateListDrawable();
    editSelected6.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
    editSelected6.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(0x00000000));
    openInBrowserButton.setBackgroundDrawable(editSelected6);
    LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params6.weight = 1;
    params6.gravity = Gravity.CENTER;
    toolbar.addView(openInBrowserButton, params6);
    openInBrowserButton.setOnClickListener(this);
    toolbar.setId(TOOLBAR);
    RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    contentView.addView(toolbar, barParams);

    // Both history buttons start disabled, which replaces the icons set above, and they stay that
    // way until ProgressChromeClient sees some history.
    disableButton(forwardButton);
    disableButton(backButton);
    addView(contentView);

    // The touch listener only watches drags to hide or show the toolbar. It returns false, so the
    // WebView still gets the touch and scrolls.
    webView.setOnTouchListener(new ToolbarTouchListener(this));
  }

  void loadUrl(String url) {
    webView.loadUrl(url);
  }

  /**
   * Sends postData as the body of a POST request for url inside the WebView.
   */
  public void postUrl(String url, byte[] postData) {
    webView.postUrl(url, postData);
  }

  /**
   * Chooses the WebView's default zoom from the screen density. Low and medium densities get
   * CLOSE, and high density (240 dpi) gets FAR. Any other density, for example 320 dpi, keeps the
   * MEDIUM default set before the switch.
   */
  public void applyZoom() {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(metrics);
    int density = metrics.densityDpi;
    WebSettings.ZoomDensity zoom_density = WebSettings.ZoomDensity.MEDIUM;
    switch (density) {
    case DisplayMetrics.DENSITY_LOW:
      zoom_density = WebSettings.ZoomDensity.CLOSE;
      break;
    case DisplayMetrics.DENSITY_MEDIUM:
      zoom_density = WebSettings.ZoomDensity.CLOSE;
      break;
    case DisplayMetrics.DENSITY_HIGH:
      zoom_density = WebSettings.ZoomDensity.FAR;
    }
    webView.getSettings().setDefaultZoom(zoom_density);
  }
}
