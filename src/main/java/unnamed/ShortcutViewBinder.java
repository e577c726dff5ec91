/*
 * Binds Bitmap values into ImageViews for the shortcut list. Returning false for anything else
 * leaves SimpleAdapter's default binding in place, which fills the label text.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

class ShortcutViewBinder implements  SimpleAdapter.ViewBinder {

	final ShortcutDialog dialog;
	
	ShortcutViewBinder( ShortcutDialog dialog){
		this.dialog=dialog;
	}
	
	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {

		boolean bind = false;

		if (view instanceof ImageView && data instanceof Bitmap) {
			ImageView img = (ImageView) view;
			img.setImageBitmap((Bitmap) data);
			bind = true;
		}
		return bind;
	}

}
