package cn.com.lw.adkit;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BannerLayout extends LinearLayout implements Refreshable {

	Context context;
	
	ArrayList imageViews;
	
	private BannerView headerView;
	
	private AppListView contentView;

	public BannerLayout(Context context, AdExtraCallback callback) {
		super(context);
		
		this.context = context;
		setup(context, callback);
	}

	/**
	 * 刷新
	 */
	@Override
	public void refresh() {
		headerView.refresh();
	}

	public void setup(Context context, AdExtraCallback callback) {
		this.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	
		final FrameLayout demoHeader = new FrameLayout(context);
		
		demoHeader.setVisibility(GONE);

		this.addView(demoHeader, LayoutParams.FILL_PARENT, 200);
		
		contentView = new AppListView(context, 7, callback);
		
		this.addView(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		headerView = new BannerView(context, callback, this);
		
		
	}
	
	public void bindHeader(BannerView headerView){
		contentView.setHeader(this.headerView);
		contentView.refresh();
		
	}
	
	
	
	
	
}
