package cn.com.lw.km.view;

import android.content.Context;
import android.widget.GridView;

public class ExpandedGridView extends GridView {
	
	public ExpandedGridView (Context context) {
		super(context);
	}
	
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Let the grid take the full height of its content
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, 
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
