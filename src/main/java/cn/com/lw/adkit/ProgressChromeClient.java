/*
 * On every WebView progress report, shows and advances BrowserView's progress strip while the
 * value is below 100, and hides it at 100. It then re-checks the back and forward buttons against
 * the WebView's history. At 100 it also calls the view's loadListener with the view's tag. Because
 * these reports keep arriving during navigation, the buttons follow history changes without any
 * other hook.
 */
package cn.com.lw.adkit;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {
  final BrowserView outer;
  ProgressChromeClient(BrowserView browserView) {
    outer = browserView;
  }

  @Override
  public void onProgressChanged(WebView view, int progress) {
    // WebChromeClient reports progress as 0 to 100, so the bar's maximum is pinned to match.
    outer.progressBar.setMax(100);
    if (progress < 100) {
      if (outer.progressBar.getVisibility() == ProgressBar.GONE) {
        outer.progressBar.setVisibility(ProgressBar.VISIBLE);
      }
      outer.progressBar.setProgress(progress);
    } else {
      outer.progressBar.setProgress(100);
      outer.progressBar.setVisibility(ProgressBar.GONE);
    }
    if (view.canGoBack()) {
      outer.enableButton(outer.backButton);
    } else {
      outer.disableButton(outer.backButton);
    }
    if (view.canGoForward()) {
      outer.enableButton(outer.forwardButton);
    } else {
      outer.disableButton(outer.forwardButton);
    }
    if (progress == 100 && outer.loadListener != null) {
      outer.loadListener.onPageFinished(outer.getTag());
    }
    super.onProgressChanged(view, progress);
  }

  @Override
  public void onReceivedIcon(WebView view, Bitmap icon) {
    super.onReceivedIcon(view, icon);
  }
}
