/*
 * Detail screen for one app: onCreate reads the AppInfo "detail", "style" and "oriention" extras,
 * binds the basic fields at once, registers the action bar with DownloadReceiver under this
 * class's simple name, and then, with the loading view shown, requests the full detail through an
 * AppDetailRequest whose DetailCallback gets this activity. onResume resyncs the AppInfo from
 * AppListCache and refreshes the buttons, onRetry repeats the request, and onDestroy drops every
 * view registered under the class name. Static accessors expose the private tag and view to other
 * classes.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppDetailRequest;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DetailCallback;
import com.nd.dianjin.other.TaskDispatcher;

public class DetailActivity extends BaseActivity implements View.OnClickListener{

	private AppInfo detail;
	private String tag = "DetailActivity";
	
	private DetailView detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		detailView = new DetailView(this, getIntent().getIntExtra("style", 0));
		detailView.fullDescView.setOnClickListener(this);
		detailView.briefDescView.setOnClickListener(this);

		setContentView(detailView);
		
		// An "oriention" of 0, which is also the default when the extra is missing, forces
		// landscape; 1 gives portrait; any other value follows the sensor.
		applyOrientation(getIntent().getIntExtra("oriention", 0));

		// The "detail" extra is required: without it, bindDetail fails on the null AppInfo.
		detail = (AppInfo) getIntent().getSerializableExtra("detail");
		bindDetail(detail); // 准备view

		DownloadReceiver.getInstance().registerView(detailView.getActionBar(),
				detail.getDownloadUrl(), DetailActivity.class.getSimpleName());
		loadDetail(this, detail.getId(), detail.getAdvId());
	}

	@Override
	protected void onDestroy() {

		DownloadReceiver.getInstance().unregisterViewsByTitle(
				DetailActivity.class.getSimpleName());
		super.onDestroy();
	}

	/**
	 * 将基本信息进行绑定 显示在view上
	 * 
	 */
	private void bindDetail(AppInfo detail) {
		detailView.nameView.setText(detail.getName());
		detailView.toggleView.setOnClickListener(this);
		String sizeText = DensityUtils.formatFileSize(this,
				detail.getSize());
		// append adds to any text the view already holds, for example "1.0 | 2.5 MB".
		detailView.versionView.append(String.format("%s | %s",
				detail.getVersion(), sizeText));
		// The indicator count is taken from the gallery as it stands at bind time.
		detailView.pageIndicator.setCount(detailView.imageGallery.getCount());

		// 按钮相关状态
		detailView.updateButtonState(detail);

		detailView.backView.setOnClickListener(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 缓存里有可能更新消息,所以需要重新设置
		AppListCache.syncAppInfo(this, detail);
		detailView.updateButtonState(detail);

	}

	@Override
	public void onRetry() {
		// 重新加载详情
		loadDetail(this, detail.getId(), detail.getAdvId());
		super.onRetry();
	}

	private void loadDetail(Context context, int id, int advId) {
		// 显示进度条
		showProgress();
		
		AppDetailRequest request = new AppDetailRequest(id, advId,
				new DetailCallback(this));
		TaskDispatcher.dispatch(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This id finishes the screen with RESULT_OK and an empty Intent; the three ids below flip
		// between the brief and full description and set the toggle label to match.
		case 300007:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 10103:
		case 10104:
		case 300011:
			// 展开或收缩描述
			if (detailView.briefDescView.getVisibility() == View.VISIBLE) {
				detailView.briefDescView.setVisibility(View.GONE);
				detailView.fullDescView.setVisibility(View.VISIBLE);
				detailView.toggleView.setText("-收缩");
			} else {
				detailView.briefDescView.setVisibility(View.VISIBLE);
				detailView.fullDescView.setVisibility(View.GONE);
				detailView.toggleView.setText("+展开");
			}
			break;

		default:
			break;
		}
	}
	
	private void applyOrientation(int orienField){
		if(orienField==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(orienField==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	public static String getTag(DetailActivity act) {
		return act.tag;
	}

	public static DetailView getDetailView(DetailActivity act) {
		return act.detailView;
	}

}
