/*
 * Switches an app detail's description between five visible lines and unlimited lines, and swaps
 * the more-button image to match.
 */
package cn.com.lw.adkit;

import android.view.View;

import cn.com.lw.adk.c.BitmapDrawables;

class ToggleExpandListener implements View.OnClickListener {
	final AppDetailView holder;

	ToggleExpandListener(AppDetailView holder) {
		this.holder = holder;
	}

	public void onClick(View v) {
		// When the flag is true the full text is showing, so this branch collapses it to 5 lines;
		// the flag is flipped only after the views have changed.
		if (holder.expanded) {
			holder.moreButton.setBackgroundDrawable(BitmapDrawables.getDrawable(holder.context,
					6));
			holder.introView.setMaxLines(5);
		} else {
			holder.moreButton.setBackgroundDrawable(BitmapDrawables.getDrawable(holder.context,
					28));
			holder.introView.setMaxLines(Integer.MAX_VALUE);
		}
		holder.expanded = !holder.expanded;
	}
}
