/*
 * List view with a pull-down header and a tap-to-load footer. Touch moves at the top of the list
 * resize the header. Releasing past refreshHeight marks the list as refreshing and calls
 * onRefresh. Tapping the footer marks it as loading and calls onLoadMore. Both flags block new
 * requests until the owner calls stopRefresh, which collapses the header and resets the footer
 * text.
 */
package com.nd.dianjin.ui.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.other.DensityUtils;

/**
 * 下拉刷新、点击底部加载更多的列表
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final LinearLayout header;
	private final TextView headerText;
	private final TextView timeText;
	private final TextView footerText;
	private final int refreshHeight;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private int totalItemCount;
	private int currentItemCount;
	private float lastY = -1;
	private int headerHeight;

	public XListView(Context context) {
		super(context);
		// Header height past which a release starts a refresh, and the height the header is held
		// at while refreshing.
		refreshHeight = DensityUtils.dipToPx(context, 60);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = createText("下拉刷新");
		timeText = createText("");
		header.addView(headerText);
		header.addView(timeText);
		// Starts at height 0, so the header is hidden until pulled.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header does not act as a clickable list item.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = createText("查看更多");
		int padding = DensityUtils.dipToPx(context, 14);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	private TextView createText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** 结束刷新或加载 */
	public void stopRefresh() {
		refreshing = false;
		loading = false;
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
		updateFooter();
	}

	public void setRefreshTime(String time) {
		timeText.setText(time);
	}

	public void setTotalItemCount(int count) {
		totalItemCount = count;
		updateFooter();
	}

	public void setCurrentItemCount(int count) {
		currentItemCount = count;
		updateFooter();
	}

	private void updateFooter() {
		// The counts come from setTotalItemCount and setCurrentItemCount, for example "查看更多
		// (20/45)".
		footerText.setText(loading ? "正在加载..." : String.format("查看更多 (%d/%d)", currentItemCount, totalItemCount));
	}

	private void startLoadMore() {
		// Does nothing while disabled, while a load or refresh is running, or with no listener, so
		// repeated taps call onLoadMore once.
		if (pullLoadEnable && !loading && !refreshing && listener != null) {
			loading = true;
			updateFooter();
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, so pushing up past the top simply hides the header.
		headerHeight = Math.max(0, height);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = headerHeight;
		header.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getRawY() - lastY;
			lastY = event.getRawY();
			// Intercepts only at the top of the list, and only when pulling down or when the
			// header is already open; returning true skips the list's own scrolling for that move.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				// Dividing by 1.8 adds resistance: a 90 px finger move grows the header by 50 px.
				setHeaderHeight(headerHeight + (int) (deltaY / 1.8f));
				headerText.setText(headerHeight > refreshHeight ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			break;
		default:
			// Any other action, such as UP or CANCEL, settles the pull: past refreshHeight the
			// header locks at that height and a refresh starts; otherwise the header collapses.
			if (!refreshing && pullRefreshEnable && headerHeight > refreshHeight && listener != null) {
				refreshing = true;
				headerText.setText("正在刷新...");
				setHeaderHeight(refreshHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
