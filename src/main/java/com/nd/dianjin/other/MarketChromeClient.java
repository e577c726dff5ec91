/*
 * Mirrors a WebView's load progress in the market activity. The progress bar shows the value for
 * progress strictly between 0 and 100 and is hidden at exactly 0 or 100.
 */
package com.nd.dianjin.other;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nd.dianjin.activity.DianJinMarketActivity;

public class MarketChromeClient extends WebChromeClient
{

	final DianJinMarketActivity	activity;

	public MarketChromeClient(DianJinMarketActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		if (newProgress != 0 && newProgress != 100)
		{
			DianJinMarketActivity.getProgressBar(activity).setProgress(newProgress);
			DianJinMarketActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			// Navigation is refreshed only on these in-between progress events, not when loading
			// reaches 100.
			DianJinMarketActivity.updateNavigation(activity, view.getUrl());

		}
		else
		{
			DianJinMarketActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);

		}
		Logger.info(DianJinMarketActivity.getTag(activity), "onProgressChanged--newProgress=" + newProgress + "---url=" + view.getUrl());
		super.onProgressChanged(view, newProgress);
	}
}
