/*
 * A full-screen translucent dialog shows a web page in a WebView, with a bottom toolbar of five
 * image buttons and a spinning loading image centred on top. setUrl must be called before show.
 * show clears the previous page, loads the stored URL and slides the content up, while cancel
 * slides it down and dismisses it once the slide ends. The WebControl methods show or hide the
 * spinner, and hideLoading also matches the back and forward images to the page history. Every
 * image is a PNG asset loaded by name.
 */
package com.nd.dianjin.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class WebDialog extends Dialog implements WebControl {
	
	private static final String PATH = "dianjin_new_";
	private static final String NEXT = "next";
	private static final String NEXT_OFF = "next_off";
	private static final String PRE = "preview";
	private static final String PRE_OFF = "preview_off";
	private static final String LOAD = "loading.png";
	
    WebView webView;
    private RelativeLayout rootLayout;
    private RotateAnimation loadingAnimation;
    private Handler handler = new Handler();
    /**
     * Sets both the toolbar height and the button edge; it starts as 45 dp and the constructor
     * converts it to pixels, so it is 90 px at density 2.0.
     */
    private float buttonSize = 45;
    private String url;
    Context context;
    DialogListener listener;
    private ImageView loadingView;
    private NavButton previewButton;
    private NavButton nextButton;
    
    public WebDialog(Context context, DialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.listener = listener;
        buttonSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, buttonSize, context.getResources().getDisplayMetrics());
        
        rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setContentView(rootLayout);
		
		// Children are added in this order so that the toolbar draws over the bottom of the web
		// view and the spinner draws over both.
		initWebView();
		initToolbar();
		initLoadingView();
    }
    
    public void setUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            this.url = "http://" + url;
        }else {
            this.url = url;
		}
    }

	@Override
	public void show() {
		listener.onShow();
		// Wipes the previously shown page and releases WebView memory before the new load starts.
		webView.clearView();
		webView.freeMemory();
		loadPage();
		super.show();
	}
	
	private void loadPage() {
    	webView.loadUrl(url);
		// Y moves from one full own height below to zero, so the content slides up from the bottom
		// over 500 ms.
		Animation a = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(500);
		rootLayout.startAnimation(a);
    }
	
	private void initLoadingView() {
		Drawable drawable = loadAsset(PATH+LOAD);
		loadingView = new ImageView(context);
		loadingView.setBackgroundDrawable(drawable);
		// Spins around its own centre at one turn per second, linear and endless until
		// clearAnimation is called.
		loadingAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setDuration(1000);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(loadingView,lps);
	}
	
	private void initWebView() {
		webView = new WebView(context);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);//缩小的同时webview自适应屏幕，
		setting.setLoadWithOverviewMode(true);//当html页面内容中满足自动缩小的条件时，会自动缩小
		setting.setBuiltInZoomControls(true);
		webView.setDrawingCacheEnabled(true);
		webView.setDownloadListener(new DownloadListenerHandler(context));
		// PageClient is given this dialog, which implements the WebControl loading methods below.
		webView.setWebViewClient(new PageClient(this));
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webView.setLayoutParams(lps);
		rootLayout.addView(webView);
	}
	
    private void initToolbar() {
    	View v = createToolbar();
    	// A single bar as tall as one button, spanning the full width along the bottom edge.
    	RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)buttonSize);
    	lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	rootLayout.addView(v,lps);
    }

	private View createToolbar() {
		LinearLayout toolbar = new LinearLayout(context);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER);
		Drawable drawable = loadAsset(PATH+"banner.png");
		toolbar.setBackgroundDrawable(drawable);
		
		// Back and forward start with their disabled images, and updateNavButtons switches them
		// once there is history.
		previewButton = new NavButton(context, PATH+PRE_OFF+".png");
		nextButton = new NavButton(context, PATH+NEXT_OFF+".png");
		NavButton refresh = new NavButton(context, PATH+"refresh.png");
        NavButton openInBrowser = new NavButton(context, PATH+"out.png");
        NavButton exit = new NavButton(context, PATH+"exit.png");
        
		toolbar.addView(previewButton);
		toolbar.addView(nextButton);
		toolbar.addView(refresh);
		toolbar.addView(openInBrowser);
		toolbar.addView(exit);
		return toolbar;
	}
	
	
    final void slideOut() {
		Animation a = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		a.setDuration(500);
		rootLayout.startAnimation(a);
		handler.postDelayed(new DismissTask(this), 500);
	}
    
	private Drawable loadAsset(String name) {
		Drawable drawable = null;
		// Returns null when the asset cannot be opened, after printing the stack trace, so callers
		// then set a null background.
		try {
			InputStream resourceAsStream = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(resourceAsStream);
			resourceAsStream.close();
			drawable = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
    
	private void updateNavButtons() {
        if (webView.canGoBack()) {
        	previewButton.setImage(PATH+PRE+".png");
        } else {
        	previewButton.setImage(PATH+PRE_OFF+".png");
        }
        if (webView.canGoForward()) {
        	nextButton.setImage(PATH+NEXT+".png");
        } else {
        	nextButton.setImage(PATH+NEXT_OFF+".png");
        }
    }

	@Override
	public void cancel() {
		slideOut();
	}

	@Override
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnimation);
	}

	@Override
	public void hideLoading() {
		// Unlike stopLoading, this also refreshes the back and forward images from the WebView
		// history.
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		updateNavButtons();
	}

	@Override
	public void stopLoading() {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * An equal-weight wrapper that centres one fixed-size image button, so the five buttons share
	 * the spare toolbar width evenly.
	 */
	class NavButton extends LinearLayout {

		private ImageButton button;

		public NavButton(Context context, String fileName) {
			super(context);
			button = new ImageButton(context);
			button.setLayoutParams(new LayoutParams((int) buttonSize, (int) buttonSize));
			Drawable drawable = loadAsset(fileName);
			button.setBackgroundDrawable(drawable);
			// The click listener receives this wrapper and the asset name the button was created
			// with.
			button.setOnClickListener(new ButtonClickListener(this, fileName, context));
			button.setLayoutParams(new LinearLayout.LayoutParams((int) buttonSize, (int) buttonSize));
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			setGravity(Gravity.CENTER);
			addView(button);
		}

		/**
		 * Lets code that holds only a button reach the enclosing dialog.
		 */
		public WebDialog getDialog() {
			return WebDialog.this;
		}

		/**
		 * Swaps only the background image; the click listener keeps the original file name.
		 */
		public void setImage(String fileName) {
			Drawable drawable = loadAsset(fileName);
			button.setBackgroundDrawable(drawable);
		}

	}
}
