/*
 * Hides or shows BrowserView's toolbar from vertical drags on the WebView. ACTION_DOWN records the
 * start Y, and ACTION_MOVE stores the offset from it. On every event, an offset beyond 13 dp
 * upward hides the toolbar with the slide-down animation, and one beyond 13 dp downward shows it
 * with the slide-up animation. The visibility checks stop the animation from restarting on each
 * move.
 */
package cn.com.lw.adkit;

import android.view.MotionEvent;
import android.view.View;

class ToolbarTouchListener implements View.OnTouchListener {
  final BrowserView outer;
  ToolbarTouchListener(BrowserView browserView) {
    outer = browserView;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    float eventY = event.getY();
    int action = event.getAction();
    int currentY = (int) eventY;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        outer.touchStartY = currentY;
        break;
      case MotionEvent.ACTION_MOVE:
        outer.touchDeltaY = currentY - outer.touchStartY;
        break;
      case MotionEvent.ACTION_UP:
        break;
    }
    // For example, if dpToPx gives -26 here, a 30-pixel upward drag (delta -30) hides the toolbar,
    // while a 20-pixel drag leaves it alone.
    if (outer.touchDeltaY < AppUtils.dpToPx(outer.activity, -13)) {
      if (outer.toolbar.getVisibility() != View.GONE) {
        outer.toolbar.startAnimation(outer.hideAnimation());
        outer.toolbar.setVisibility(View.GONE);
      }
    } else if (outer.touchDeltaY > AppUtils.dpToPx(outer.activity, 13)) {
      if (outer.toolbar.getVisibility() != View.VISIBLE) {
        outer.toolbar.setVisibility(View.VISIBLE);
        outer.toolbar.startAnimation(outer.showAnimation());
      }
    }
    return false;
  }
}
