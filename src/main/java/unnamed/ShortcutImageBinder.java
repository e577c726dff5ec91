/*
 * SimpleAdapter binder that sets Bitmap values on ImageViews itself. For any other view/value pair
 * it returns false, so SimpleAdapter falls back to its default binding.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.com.lw.ShortcutListActivity;

public class ShortcutImageBinder implements SimpleAdapter.ViewBinder {

    public boolean setViewValue(View view, Object obj, String s) {
        // Both checks must pass; a Bitmap bound to a non-ImageView is also left to the default
        // binding.
        if ((view instanceof ImageView) && (obj instanceof Bitmap)) {
            ((ImageView) view).setImageBitmap((Bitmap) obj);
            return true;
        } else {
            return false;
        }
    }

    final ShortcutListActivity activity;

    public ShortcutImageBinder(ShortcutListActivity shortcutlistactivity) {
        activity = shortcutlistactivity;
    }
}
