/*
 * Fetches one page of keyword search results off the UI thread and sends the outcome to
 * SearchListView.onSearchResult. Failures are reported with null apps and an error code: 0 for no
 * response or no header, and the server's code when it is negative.
 */
package cn.com.lw.adkit;

import android.util.Log;

import cn.com.lw.adk.c.Logger;

public class SearchThread extends Thread {
	final SearchListView searchView;
	private String keyword;
	private int page;

	public SearchThread(SearchListView searchView,
			String keyword, int page) {
		this.searchView = searchView;
		this.keyword = keyword;
		this.page = page;
	}

	public void run() {
		AdRequestClient client = AdRequestClient.getInstance(searchView.context);
		String jsonData = client.requestKeywordText(searchView.type, page, keyword);
		if (jsonData == null) {
			searchView.onSearchResult(null, 0, keyword, page, 0);
			return;
		}
		Result adResult = (Result) JsonUtils.parseModel(Result.class, jsonData);
		// A negative resultCode means failure and is passed on as the error code; for example, -2
		// gets a special message for type 9.
		if (adResult!=null&&adResult.resultCode < 0) {
			Log.d("k_log", "b result code -- " + adResult.resultCode);
			searchView.onSearchResult(null, 0, keyword, page,
					adResult.resultCode);
			return;
		}
		// a response without a result block reports code 0
		int resultCode = adResult != null ? adResult.resultCode : 0;
		// The header supplies appCount, which SearchListView stores as its total.
		AdHeader adHeader = (AdHeader) JsonUtils.parseModel(AdHeader.class, jsonData);
		if (adHeader == null) {
			searchView.onSearchResult(null, 0, keyword, page,
					resultCode);
			return;
		}
		Logger.log("pagesearch appcount:"+adHeader.appCount);
		// The ads are parsed from the same JSON text as the result and the header.
		AdBody[] adBodys = (AdBody[]) JsonUtils.parseModelArray(
				AdBody.class, jsonData);
		searchView.onSearchResult(adBodys, adHeader.appCount, keyword, page, resultCode);
	}
}
