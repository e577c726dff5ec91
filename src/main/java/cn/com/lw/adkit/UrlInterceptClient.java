package cn.com.lw.adkit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.lw.adk.c.Logger;

/**
 * Logs every requested URL and hands links to APK files to an external
 * activity; all other URLs are handled by the default behaviour.
 */
class UrlInterceptClient extends WebViewClient {
  final BrowserView outer;
  UrlInterceptClient(BrowserView browserView) {
    outer = browserView;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.log("webview url -- "+url);
    // Only the suffix is checked, so an APK URL followed by a query string loads in the WebView.
    // Returning true stops the WebView from loading the link itself.
    if (url.endsWith(".apk")) {
      outer.openExternal(url);
      return true;
    }
    return super.shouldOverrideUrlLoading(view, url);
  }
}
