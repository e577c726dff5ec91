package cn.com.lw.adkit;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureListener implements GestureDetector.OnGestureListener {
	final LoadMoreListView listView;

	GestureListener(final LoadMoreListView listView) {
		super();
		this.listView = listView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled;

		int firstVisible = listView.getFirstVisiblePosition();
		listView.getLastVisiblePosition();
		listView.getCount();
		if(!listView.siding || firstVisible == 0) {
		   View firstChild = listView.getChildAt(firstVisible);
		   if(!listView.siding) {
		      listView.tmpY = (int) e2.getRawY();
		   }

		   // 列表位于顶部且向下拉时，按拖动距离的一半偏移列表
		   if(firstChild != null && (listView.siding || firstVisible == 0 && firstChild.getTop() == 0 && distanceY < 0f)) {
		      listView.dy = listView.tmpY - ((int) e2.getRawY());
		      listView.scrollTo(0, listView.dy / 2);
		      handled = true;
		   }
		   else {
		      handled = false;
		   }

		   return handled;
		}

		 listView.scrollTo(0, 0);

		  return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
