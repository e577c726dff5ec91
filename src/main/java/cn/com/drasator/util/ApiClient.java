/*
 * Talks to the ad server. Each public fetch or send method fills the one shared RequestParams,
 * calls prepare() and then encode() on it, builds the URL from Config.serverUrl plus query
 * parameters, and POSTs the encoded bytes through post(). post() tries at most twice and returns
 * the body stream only on a 2xx status, otherwise null. Responses are read whole and turned into
 * AdItem arrays by parseStream, which uses parseGzipStream when compress is set. Because the
 * singleton reuses one request object, fields set by one call, such as query, stay in place for
 * the next call.
 */
package cn.com.drasator.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import cn.com.lw.km.bitmap.KeyHolder;

public class ApiClient {
	private Context context;
	private RequestParams request;
	/**
	 * Single shared client returned by getInstance; it is created on the first call.
	 */
	private static ApiClient instance;
	/**
	 * When true, request bodies are gzipped, an extra URL parameter is added, and responses are
	 * read through parseGzipStream.
	 */
	private boolean compress;

	private ApiClient(Context context) {
		this.compress = false;
		this.context = context;
		this.request = new RequestParams(context);
	}

	public static ApiClient getInstance(Context context) {
		if (instance == null) {
			// Stores the application context, so the shared instance does not hold on to the
			// caller's context, such as an activity.
			instance = new ApiClient(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 发送申请，最多尝试两次，仅在2xx状态时返回内容
	 */
	private InputStream post(String apiUrl, byte[] body) {
		KeyHolder.consume("debug:3");
		HttpClient httpclient = HttpClientFactory.createHttpClient(this.context);
		if (httpclient == null)
			return null;
		InputStream in = null;
		byte[] data = body;
		if (this.compress) {
			// gzip returns null for an empty body; then no entity is set, no request is sent, and
			// post returns null.
			data = gzip(body);
		}
		HttpPost httppost = new HttpPost(apiUrl);
		if (data != null) {
			ByteArrayEntity formEntity = new ByteArrayEntity(data);
			httppost.setEntity(formEntity);
			KeyHolder.consume("debug:4");
			// At most two attempts. An out-of-memory, protocol or I/O error moves on to the next
			// try, and if the second try also fails, in stays null.
			for (int loop = 0; loop < 2; loop++) {
				try {
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					String status = String.valueOf(statusCode);
					Log.i(KeyHolder.key, "http status =" + statusCode);
					// Any status from 200 to 299 counts as success; for example, 204 becomes
					// "204", which starts with "2". Other statuses do not break the loop, so they
					// are retried.
					if (status.startsWith("2")) {
						in = response.getEntity().getContent();
						break;
					}
				} catch (OutOfMemoryError e2) {
					continue;
				} catch (ClientProtocolException e) {
					continue;
				} catch (IOException e) {
					continue;
				}
			}
		}
		return in;
	}

	/**
	 * 构造地址
	 */
	private String buildUrl(HashMap<String, String> params) {
		// Appends each entry as key=value, putting ? before the first and & before the rest; for
		// example, {count=20} gives serverUrl?count=20. HashMap iteration decides the order of the
		// pairs, and values are appended as given.
		String baseUrl = Config.serverUrl;
		Set<String> keys = null;
		StringBuffer sb = null;
		if (params != null) {
			keys = params.keySet();
			String key = null;
			String val = null;
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				key = it.next();
				val = params.get(key);
				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");
				} else {
					sb.append("&");
				}
				sb.append(key).append("=").append(val);
			}
			// An empty map leaves sb null, so the base URL is returned unchanged.
			if (sb != null) {
				baseUrl += sb.toString();
			}
		}
		return baseUrl;
	}

	/**
	 * 通过id获取申请
	 */
	public AdItem fetchById(String id) {
		AdItem item = new AdItem();
		// Only position is set here; version and query keep whatever earlier calls left on the
		// shared request.
		this.request.position = 0;
		this.request.prepare();
		KeyHolder.consume("getTestSingelAdById:-----------" + id);
		try {
			byte[] body = this.request.encode();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("", id);
			if (this.compress) {
				params.put("", "1");
			}
			String host_url = buildUrl(params);
			InputStream in = post(host_url, body);
			// Status 0 means no response, 1 means an item was parsed, and 2 means the response
			// held no items. An exception after this point returns the item with whatever status
			// it already had.
			if (in == null) {
				item.status = 0;
			} else {
				AdItem[] items = parseStream(in);
				if (items != null && items.length > 0) {
					item = items[0];
					item.status = 1;
				} else {
					item.status = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 获取单个广告申请
	 */
	public AdItem fetchItem(String key, int position, int buffer_size) {
		AdItem item = new AdItem();
		this.request.version = key;
		this.request.position = position;
		// A value of -1 means no buffer size, so an empty string is sent instead of "-1".
		if (buffer_size != -1) {
			this.request.bufferSize = buffer_size + "";
		} else {
			this.request.bufferSize = "";
		}
		this.request.prepare();
		try {
			byte[] body = this.request.encode();
			HashMap<String, String> params = new HashMap<String, String>();
			if (this.compress) {
				params.put("", "1");
			}
			String host_url = buildUrl(params);
			InputStream in = post(host_url, body);
			if (in == null) {
				KeyHolder.consume("debug:1");
				// A failed request is recorded under key with code 0 before status 0 is returned.
				AdStore.saveRequest(this.context, key, 0);
				item.status = 0;
			} else {
				KeyHolder.consume("debug:2");
				// For position 1 the response is only acknowledged: the stream is closed unread
				// and null is returned instead of an item.
				if (position == 1) {
					in.close();
					item = null;
				} else {
					AdItem[] items = parseStream(in);
					if (items != null && items.length > 0) {
						item = items[0];
						item.status = 1;
					} else {
						item.status = 2;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 发送Action消息
	 */
	public boolean sendAction(String key, int position, boolean saveList) {
		this.request.version = key;
		this.request.position = position;
		this.request.prepare();
		boolean status = false;
		try {
			byte[] body = this.request.encode();
			HashMap<String, String> params = new HashMap<String, String>();
			if (this.compress) {
				params.put("", "1");
			}
			String host_url = buildUrl(params);
			InputStream in = post(host_url, body);
			// Success means a 2xx response; the body is closed without being read.
			if (in != null) {
				in.close();
				status = true;
			} else {
				// On failure, saveList decides whether the key is stored as a pending action or as
				// a request with code 3.
				if (saveList)
					AdStore.saveAction(this.context, key);
				else
					AdStore.saveRequest(this.context, key, 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public byte[] gzip(byte[] data) {
		byte[] compressData = null;
		// Null or empty input returns null without compressing.
		if (data != null && data.length != 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip;
			try {
				gzip = new GZIPOutputStream(bos);
				gzip.write(data);
				// Closing finishes the gzip stream and writes its trailer. This must happen before
				// toByteArray, or the output is incomplete.
				if (gzip != null)
					gzip.close();
			} catch (IOException e) {
				// On an I/O error, null is returned.
				return compressData;
			}
			compressData = bos.toByteArray();
		}
		return compressData;
	}

	protected AdItem[] parseStream(InputStream in) throws Exception {
		AdItem[] items = null;
		ByteArrayOutputStream out = null;
		DataInputStream din = null;
		if (this.compress) {
			items = parseGzipStream(in);
		} else {
			try {
				out = new ByteArrayOutputStream();
				din = new DataInputStream(in);
				int bytes = 0;
				byte[] buffer = new byte[512];
				// Reads in 512-byte chunks until end of stream, so the whole body is held in
				// memory before parsing.
				while ((bytes = din.read(buffer)) != -1) {
					out.write(buffer, 0, bytes);
					out.flush();
				}
				byte[] data = out.toByteArray();
				// An empty body yields null rather than an empty array.
				if (data != null && data.length != 0) {
					items = AdItem.parseAll(data);
				}
			} catch (IOException e) {
				// I/O errors are wrapped, so callers see a plain Exception, which their catch
				// blocks print.
				throw new Exception(e);
			} finally {
				if (out != null) {
					out.close();
				}
				if (din != null) {
					din.close();
				}
			}
		}
		return items;
	}

	/**
	 * 通过查询条件获取申请列表
	 */
	public AdItem[] fetchListByQuery(String key, int position, String query) {
		AdItem[] items = null;
		this.request.version = key;
		this.request.position = position;
		this.request.query = query;
		this.request.prepare();
		try {
			byte[] body = this.request.encode();
			HashMap<String, String> params = new HashMap<String, String>();
			if (this.compress) {
				params.put("", "1");
			}
			String host_url = buildUrl(params);
			InputStream in = post(host_url, body);
			if (in == null) {
				// With no response, the key is recorded with code 1 and null is returned.
				AdStore.saveRequest(this.context, key, 1);
			} else {
				// Position 3 closes the response unread and returns null.
				if (position == 3) {
					in.close();
					items = null;
				} else {
					items = parseStream(in);
					if (items != null) {
						if (items.length > 0) {
							for (int i = 0; i < items.length; i++) {
								// listType 1 marks items from a query fetch; fetchListPage marks
								// its items with 2.
								items[i].listType = 1;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 按数量获取申请列表
	 */
	public AdItem[] fetchListPage(String key, int position, String query, int page) {
		AdItem[] items = null;
		this.request.version = key;
		this.request.position = position;
		this.request.query = query;
		this.request.prepare();
		try {
			byte[] body = this.request.encode();
			HashMap<String, String> params = new HashMap<String, String>();
			// Only position 4 sends page, as count=page in the URL; for example, page 20 adds
			// count=20.
			if (position == 4) {
				params.put("count", page + "");
			}
			if (this.compress) {
				params.put("", "1");
			}
			String host_url = buildUrl(params);
			InputStream in = post(host_url, body);
			if (in == null) {
				AdStore.saveRequest(this.context, key, 2);
			} else {
				// Position 5 discards the response and returns null.
				if (position == 5) {
					in.close();
					items = null;
				} else {
					items = parseStream(in);
					if (items != null) {
						if (items.length > 0) {
							for (int i = 0; i < items.length; i++) {
								items[i].listType = 2;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Uses the same read loop as parseStream, but through GZIPInputStream. A body that is not gzip
	 * data raises an IOException, which is wrapped here.
	 */
	protected AdItem[] parseGzipStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = null;
		GZIPInputStream gzin = null;
		try {
			out = new ByteArrayOutputStream();
			gzin = new GZIPInputStream(in);
			int bytes = 0;
			byte[] buffer = new byte[512];
			while ((bytes = gzin.read(buffer)) != -1) {
				out.write(buffer, 0, bytes);
				out.flush();
			}
			byte[] data = out.toByteArray();
			if (data != null && data.length != 0) {
				return AdItem.parseAll(data);
			}
		} catch (IOException e) {
			throw new Exception(e);
		} finally {
			if (out != null) {
				out.close();
			}
			if (gzin != null) {
				gzin.close();
			}
		}
		return null;
	}
}
