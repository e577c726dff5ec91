/*
 * Draws a horizontal row of square dots. setCount rebuilds the row and setCurrent recolours it, so
 * setCurrent must be called after setCount.
 */
package cn.com.lw.adk.pager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 页码圆点：当前页白色，其余灰色。
 */
public class PageIndicator extends LinearLayout {
	public PageIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setCount(int count) {
		removeAllViews();
		// The dot size is 6 dip in pixels; for example, at density 2 each dot is 12 px.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(size, size);
			// Each side gets half a dot of margin, so neighbouring dots are one dot-width apart.
			params.leftMargin = params.rightMargin = size / 2;
			// The new dots have no background until setCurrent colours them.
			addView(new View(getContext()), params);
		}
	}

	public void setCurrent(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside 0..count-1 leaves every dot grey.
			getChildAt(i).setBackgroundColor(i == index ? 0xffffffff : 0xff888888);
		}
	}
}
