/*
 * Base for every web service call. doInBackground runs the request through HttpExecutor with the
 * subclass's response class. toHttpEntity serializes the request via writeTo and builds the
 * headers and body, so getHeaders returns null until toHttpEntity has run. On the main thread, the
 * result code decides whether getResult's value or null reaches the listener.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.util.Base64;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.jni.JniUtils;
import com.nd.dianjin.webservice.WebServiceListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

/**
 * Web服务请求: 参数表写成MsgPack, GZIP压缩后用会话密钥3DES加密作为POST内容;
 * 会话密钥用RSA公钥加密放在X-Key头里, X-Sign为请求签名。
 * 在后台执行, 结果在主线程上交给监听器。
 */
public abstract class BaseRequest extends TaskHost implements Packable {

	private final String action;
	private final WebServiceListener listener;
	private Header[] headers;

	protected BaseRequest(String action, WebServiceListener listener) {
		this.action = action;
		this.listener = listener;
	}

	/** 加入本请求的参数 */
	protected void putParams(Map<String, Object> params) {
	}

	/** 成功时交给监听器的结果 */
	protected Object getResult(BaseResponse response) {
		return null;
	}

	protected Class<? extends BaseResponse> getResponseClass() {
		return BaseResponse.class;
	}

	@Override
	public void writeTo(MsgPackWriter writer) throws IOException {
		// Every request carries the action, app id and package, plus the session once one exists.
		// putParams runs last, so a subclass key with the same name replaces these.
		AppSettings settings = AppSettings.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("act", action);
		params.put("appId", settings.appId);
		params.put("package", settings.packageName);
		if (settings.sessionId != null) {
			params.put("session", new String(settings.sessionId));
		}
		putParams(params);
		writer.writeMap(params);
	}

	public HttpEntity toHttpEntity() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MsgPackWriter(out).writePackable(this);
		byte[] param = out.toByteArray();
		Context context = DianJinPlatform.sContext;
		// signNonce must already be set; a null value throws here.
		byte[] nonce = AppSettings.getInstance().signNonce.getBytes();
		// Whole seconds since the epoch, sent as X-Time and also fed into the X-Sign value.
		byte[] time = String.valueOf(System.currentTimeMillis() / 1000).getBytes();
		headers = new Header[] {
				new BasicHeader("X-Key", Base64.encodeToString(RsaEncryptor.encrypt(nonce), Base64.NO_WRAP)),
				new BasicHeader("X-Time", new String(time)),
				new BasicHeader("X-Sign", new String(JniUtils.b(context, time, nonce, param))) };
		return new ByteArrayEntity(JniUtils.a(context, GzipUtils.compress(param)));
	}

	public Header[] getHeaders() {
		return headers;
	}

	@Override
	public Object doInBackground(Object... params) {
		return HttpExecutor.executeRequest(this, getResponseClass());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskEvent(Object result, String name) {
		BaseResponse response = (BaseResponse) result;
		int code = response.getErrorCode();
		// Any non-zero code, including -1 for an unreadable reply, gives the listener null.
		listener.onResponse(code, code == 0 ? getResult(response) : null);
	}
}
