/*
 * Fills the detail screen from a reply. Progress is hidden first, and any non-zero code shows the
 * failed view. Otherwise the brief, description and screenshots are set, and missing keys give
 * empty text and an empty list.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.DetailView;
import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 详情的应答: 介绍与截图
 */
public class DetailCallback extends WebServiceListener {

	final DetailActivity activity;

	public DetailCallback(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		activity.hideProgress();
		if (resultCode != 0) {
			activity.showFailedView();
			return;
		}
		BaseResponse response = (BaseResponse) result;
		DetailView view = DetailActivity.getDetailView(activity);
		view.briefDescView.setText(response.getString("brief"));
		view.fullDescView.setText(response.getString("description"));
		view.setScreenshots(response.<String> getList("screenshots"));
	}
}
