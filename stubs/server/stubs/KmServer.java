package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the km media ad server (cn.com.drasator.util.Config.serverUrl and resUrl, host km.example), working
 * from stubs/server/data/km: ads.json holds the items, res/ the files.
 * POST /ad takes the JSON body of RequestParams; its "position" picks the operation: 1, 3 and 5 are reports (their
 * "version" is kept in REPORTS, empty answer); 0 the item whose id is the query string's blank-named parameter;
 * 2 the items of the group named by "query" (no "query": the items of no group and no slot); 4 page "count" of
 * those, PAGE items a page; any other position the ads of that slot. The answer is a JSON array of items.
 * GET /res/path serves data/km/res/path. Anything else is 404.
 */
public final class KmServer implements HttpHandler {
	static final Path DATA = Paths.get("stubs/server/data/km").toAbsolutePath();
	static final int PAGE = 3;
	/** the reports received, in order */
	public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());
	/** the paths asked for, in order */
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		REQUESTS.add(path);
		byte[] answer;
		Path file = DATA.resolve(path.substring(1));
		if (path.startsWith("/res/") && Files.isRegularFile(file)) {
			answer = Files.readAllBytes(file);
		} else if (path.equals("/ad") && exchange.getRequestMethod().equals("POST")) {
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				answer = answer(new JSONObject(body), exchange.getRequestURI().getRawQuery());
			} catch (JSONException e) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	static byte[] answer(JSONObject request, String query) throws IOException, JSONException {
		int position = request.getInt("position");
		if (position == 1 || position == 3 || position == 5) {
			REPORTS.add(request.optString("version"));
			return new byte[0];
		}
		String id = null;
		int page = 1;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue[0].isEmpty())
				id = keyValue[1];
			else if (keyValue[0].equals("count"))
				page = Integer.parseInt(keyValue[1]);
		}
		String group = request.optString("query", "");
		JSONArray items = new JSONArray(Files.readString(DATA.resolve("ads.json")));
		JSONArray found = new JSONArray();
		int inGroup = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			boolean match;
			if (position == 0)
				match = String.valueOf(item.getInt("position")).equals(id);
			else if (position == 2 || position == 4)
				match = item.optString("group", "").equals(group) && !item.has("slot")
						&& (position == 2 || inGroup++ / PAGE == page - 1);
			else
				match = item.optInt("slot", -1) == position;
			if (match)
				found.put(item);
		}
		return found.toString().getBytes(StandardCharsets.UTF_8);
	}
}
