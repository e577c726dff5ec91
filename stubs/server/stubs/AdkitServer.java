package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the ad server of the ad kit cn.com.lw.adkit (AdRequestClient, AdReporter), host ad.adkit.example.
 * Its catalogue is stubs/server/data/adkit/ads.json. A request is a POST of the device properties {"a":{...}};
 * its kind is the path:
 * - list?type=T&amp;offset=N: the ads listed under type T (type 1: the sprite config), PAGE of them from N,
 *   with "c" {"b": total};
 * - ad?id=N: the ad N as a one-element "b";
 * - search?type=T&amp;offset=N&amp;keyword=K: the ads whose name, title or intro hold K, paged as a list;
 *   "d" {"a": -2} when none does;
 * - banners ("g"), categories ("f"), report?mode=M.
 * Each request's path and query are recorded in REQUESTS; the states a request carries ("r", "advertId,state;...") are recorded in REPORTS as "states@mode".
 * Every answer carries "a" {"o": cooId}: the device's own cooId, or "c" + its projectId on first contact.
 * GET /files/NAME and /pages/NAME serve the data folder's files; GET /anim/NAME.png serves its one blank frame.
 */
public final class AdkitServer implements HttpHandler {
	public static final String HOST = "ad.adkit.example";
	static final int PAGE = 5;
	static final File DATA = new File("stubs/server/data/adkit");
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
	public static final List<String> REPORTS = new CopyOnWriteArrayList<String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if ("GET".equals(exchange.getRequestMethod())) {
			File file = path.matches("anim/[a-z_0-9]+\\.png") ? new File(DATA, "anim.png") : new File(DATA, path);
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			send(exchange, Files.readAllBytes(file.toPath()));
			return;
		}
		try {
			REQUESTS.add(path + "?" + exchange.getRequestURI().getQuery());
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			JSONObject device = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))
					.getJSONObject("a");
			if (!device.isNull("r"))
				REPORTS.add(device.getString("r") + "@" + (query.containsKey("mode") ? query.get("mode") : "0"));
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			String text = new String(Files.readAllBytes(new File(DATA, "ads.json").toPath()), StandardCharsets.UTF_8);
			JSONObject data = new JSONObject(text.replace("\"/", "\"" + base).replace(";/", ";" + base));
			JSONObject out = new JSONObject();
			out.put("a", new JSONObject().put("o", device.isNull("o") ? "c" + device.optInt("s") : device.getString("o")));
			out.put("d", new JSONObject().put("a", 0));
			JSONArray ads = data.getJSONArray("ads");
			JSONArray found = new JSONArray();
			if (path.equals("list")) {
				String type = query.get("type");
				if (type.equals("1"))
					found.put(data.getJSONObject("sprite"));
				for (int i = 0; i < ads.length(); i++)
					if (ads.getJSONObject(i).getJSONArray("lists").toString().matches(".*\\b" + type + "\\b.*"))
						found.put(ads.getJSONObject(i));
				page(out, found, Integer.parseInt(query.get("offset")));
			} else if (path.equals("search")) {
				String keyword = query.get("keyword");
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					if ((ad.getString("d") + ad.getString("g") + ad.getString("a")).contains(keyword))
						found.put(ad);
				}
				if (found.length() == 0)
					out.put("d", new JSONObject().put("a", -2).put("b", "未搜索到相关产品"));
				else
					page(out, found, Integer.parseInt(query.get("offset")));
			} else if (path.equals("ad")) {
				for (int i = 0; i < ads.length(); i++)
					if (String.valueOf(ads.getJSONObject(i).getInt("e")).equals(query.get("id")))
						found.put(ads.getJSONObject(i));
				if (found.length() == 0)
					out.put("d", new JSONObject().put("a", -1).put("b", "no such ad"));
				else
					out.put("b", found);
			} else if (path.equals("banners")) {
				out.put("g", data.getJSONArray("banners"));
			} else if (path.equals("categories")) {
				out.put("f", data.getJSONArray("categories"));
			} else if (!path.equals("report")) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			send(exchange, out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
		}
	}

	/** the items from offset on, at most PAGE, and the total count */
	private static void page(JSONObject out, JSONArray all, int offset) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = offset; i < all.length() && i < offset + PAGE; i++)
			items.put(all.get(i));
		out.put("c", new JSONObject().put("a", 0).put("b", all.length()).put("c", 0));
		out.put("b", items);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
