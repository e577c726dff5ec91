package cn.com.drasator.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONObject;

/**
 * 申请内容: 动作位置, 密钥, 缓存大小, 查询条件和设备信息
 * 
 */
public class RequestParams {
	public int position;
	public String version, bufferSize, query;
	private Context context;
	private String packageName, model, network, channel;
	private int sdk;
	private long time;

	public RequestParams(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
		this.model = Build.MODEL;
		this.sdk = Build.VERSION.SDK_INT;
	}

	/**
	 * 发送前更新网络, 时间和市场
	 */
	public void prepare() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network = info == null ? "none" : info.getTypeName();
		time = System.currentTimeMillis();
		channel = Config.channel;
	}

	public byte[] encode() throws Exception {
		JSONObject o = new JSONObject();
		o.put("position", position).put("version", version).put("bufferSize", bufferSize).put("query", query)
				.put("package", packageName).put("model", model).put("sdk", sdk).put("network", network)
				.put("channel", channel).put("time", time);
		return o.toString().getBytes("UTF-8");
	}
}
