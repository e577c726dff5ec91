/*
 * A singleton that sends every request through post. post gets a client from NetworkHelper and
 * posts the device properties as JSON with the given state string. It returns the reply text, or
 * null when there is no network, the status is not 2xx, or any exception occurs. The request
 * methods parse that text with JsonUtils into AdBody, AdHeader, AutoNavigation or AdExtra models,
 * and requestAds also saves the total count for its type in AppUtils.
 */
package cn.com.lw.adkit;

import android.content.Context;

import cn.com.lw.adk.c.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 广告服务器的客户端。每个请求以 POST 发送本机属性（RequestProperties），请求的种类与参数在地址里；
 * 应答是一个 JSON 对象，各模型读各自的键。应答中 "a" 的 "o" 是服务器分配的合作编号，缓存下来。
 */
public class AdRequestClient {
	static final String BASE_URL = "http://ad.adkit.example/";
	/** 动画帧的下载地址 */
	public static String primaryUrl = BASE_URL + "anim/";
	private static AdRequestClient instance;
	private Context context;

	public static synchronized AdRequestClient getInstance(Context context) {
		if (instance == null) {
			instance = new AdRequestClient();
		}
		// Keeps the application context instead of the caller's, and replaces it on every call.
		instance.context = context.getApplicationContext();
		return instance;
	}

	String post(String path, String states) {
		HttpClient client = NetworkHelper.createHttpClient(context);
		if (client == null) {
			return null;
		}
		try {
			RequestProperties properties = new RequestProperties(context);
			properties.advertState = states;
			HttpPost request = new HttpPost(BASE_URL + path);
			request.setEntity(new StringEntity(properties.toJson().toString(), "UTF-8"));
			HttpResponse response = client.execute(request);
			// The body is read before the status check, so the entity is consumed even when the
			// result is thrown away.
			String text = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return null;
			}
			// A successful reply may carry a cooperation id, which overwrites the stored one. If o
			// is absent or JSON null, the stored id stays as it was.
			JSONObject echo = new JSONObject(text).optJSONObject("a");
			if (echo != null && !echo.isNull("o")) {
				AppUtils.setCooId(context, echo.getString("o"));
			}
			return text;
		} catch (Exception e) {
			Logger.log("request " + path + " failed: " + e);
			return null;
		} finally {
			// Runs on every path once a client was obtained, including the early non-2xx return
			// and exceptions.
			client.getConnectionManager().shutdown();
		}
	}

	public AdBody requestAd(int adId) {
		// Only the first model of the reply is used, and a null or empty array gives null.
		AdBody[] ads = (AdBody[]) JsonUtils.parseModelArray(AdBody.class, post("ad?id=" + adId, null));
		return ads != null && ads.length > 0 ? ads[0] : null;
	}

	/** 一页广告，offset 是已取到的条数；总条数存入 AppUtils 的计数 */
	public AdBody[] requestAds(int adType, int offset, String states) {
		// Example: the next page of type 3 after 20 items asks for list?type=3&offset=20.
		String text = post("list?type=" + adType + "&offset=" + offset, states);
		AdHeader header = (AdHeader) JsonUtils.parseModel(AdHeader.class, text);
		if (header != null) {
			// The count is saved only when the header parses, so an earlier count is kept when the
			// reply fails.
			AppUtils.saveCounter(context, adType, header.appCount);
		}
		return (AdBody[]) JsonUtils.parseModelArray(AdBody.class, text);
	}

	public AutoNavigation[] requestCategories() {
		return (AutoNavigation[]) JsonUtils.parseModelArray(AutoNavigation.class, post("categories", null));
	}

	public AdExtra[] requestBanners() {
		return (AdExtra[]) JsonUtils.parseModelArray(AdExtra.class, post("banners", null));
	}

	public String requestKeywordText(int type, int page, String keyword) {
		try {
			// The keyword is URL-encoded as UTF-8. Any failure, including a null keyword, returns
			// null.
			return post("search?type=" + type + "&offset=" + page + "&keyword=" + URLEncoder.encode(keyword, "UTF-8"), null);
		} catch (Exception e) {
			return null;
		}
	}
}
