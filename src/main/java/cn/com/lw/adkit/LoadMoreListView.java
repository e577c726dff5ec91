package cn.com.lw.adkit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreListView extends ListView {

	private Context context;
	private int pageSize;

	private ProgressBar progressBar = null;
	boolean loading = false;
	TextView footerText = null;

	boolean siding = false;
	int dy;
	int tmpY;
	int scrollState;
	
	
	PagedSource source;

	public LoadMoreListView(Context context, PagedSource source, int pageSize) {
		super(context);
		this.context = context;
		this.source = source;
		this.pageSize = pageSize;
		initListeners();
	}

	private void updateFooter() {
		if (source.getLoadedCount() >= source.getTotalCount()) {

			footerText.setVisibility(View.GONE);
		} else {

			footerText.setVisibility(View.VISIBLE);
		}
	}

	public void addFooter() {

		LinearLayout layout = new LinearLayout(context);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, LayoutParams.FILL_PARENT, AppUtils.dpToPx(context, 10));
		progressBar.setVisibility(View.GONE);

		
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextSize(25.0f);
		footerText.setText("点击获取更多");

		footerText.setOnClickListener(new FooterClickListener(this));
		layout.addView(footerText, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		updateFooter();

		this.addFooterView(layout, null, false);
	}

	public void addHeader(View v) {
		((BannerView) v).attachTo(this);
		this.addHeaderView(v, null, false);
	}

	public void loadNextPage() {

		if (loading == false) {

			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			loading = true;
			int page = source.getLoadedCount();

			source.loadPage(page);

		}

	}


	public void resetFooter() {
		if (footerText != null)
			footerText.setText("点击获取更多");

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		loading = false;

		updateFooter();

		
		
	}

	public void refreshAdapter() {
		((DownloadAdapter) ((HeaderViewListAdapter) this.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		updateFooter();
	}

	GestureDetector gestureDetector = new GestureDetector(new GestureListener(this));

	public void initListeners() {
		
		setOnScrollListener(new ScrollListener(this));
	}

}
