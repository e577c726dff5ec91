/*
 * Handles the result of a session request for the market activity. On code 0 it posts the session
 * id and token as a form body to the market page in the activity's WebView; any other code shows
 * the failed view and hides the WebView.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.DianJinMarketActivity;
import com.nd.dianjin.webservice.WebServiceListener;

import org.apache.http.util.EncodingUtils;

public class MarketSessionListener extends WebServiceListener
{

	final DianJinMarketActivity	activity;

	public MarketSessionListener(DianJinMarketActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResponse(int responseCode, Object result)
	{
		// The cast result is passed on, but handleResponse reads only the response code.
		Float responseJson = (Float) result;
		handleResponse(responseCode, responseJson);
	}

	public void handleResponse(int responseCode, Float result)
	{
		if (responseCode == 0)
		{
			String url = "http://webmarket.example/index.php/sdk_web/index/index/";
			// The body is "id=<sessionId>&token=<token>" encoded as UTF-8 bytes, with the session
			// id turned from bytes into a string first.
			byte[] postParams = EncodingUtils.getBytes(String.format("id=%s&token=%s", new String(AppSettings.getInstance().sessionId), AppSettings.getInstance().token), "UTF-8");
			DianJinMarketActivity.getWebView(activity).postUrl(url, postParams);
		}
		else
		{
			Logger.info(DianJinMarketActivity.getTag(activity), "loadValidSessionUrl DIANJIN_ERROR---responseCode=" + responseCode);
			activity.showFailedView();
			DianJinMarketActivity.getWebView(activity).setVisibility(View.INVISIBLE);
		}
	}
}
