package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the MobWIN plugin server (com.tencent.exmobwin, host ads.example). POST /plugin/update answers the
 * kit's update check with the plugins of stubs/server/data/tencent/plugins.json whose type was asked for and whose
 * version differs from the one installed, each with its jar's URL and the MD5 of the jar file; GET /plugin/jar/NAME
 * serves the jars, honouring Range (kept in RANGES), and breaks off after cutAfter bytes when a test sets it;
 * POST /plugin/packageDown keeps the download reports. Bodies are gzip'd JSON, as the kit's DataCodec writes them.
 */
public final class TencentPluginServer implements HttpHandler {
	static final File DATA = new File("stubs/server/data/tencent");
	/** The download reports received, oldest first. */
	public static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();
	/** The Range headers of the jar requests, oldest first. */
	public static final List<String> RANGES = new CopyOnWriteArrayList<>();
	/** Set by a test: jar answers break off after this many bytes, as when the network goes mid-download. */
	public static volatile int cutAfter = -1;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/plugin/update"))
				answer(exchange, check(read(exchange), exchange.getRequestHeaders().getFirst("Host")));
			else if (path.equals("/plugin/packageDown")) {
				REPORTS.add(read(exchange));
				answer(exchange, new JSONObject().put("code", 0));
			} else if (path.startsWith("/plugin/jar/"))
				sendJar(exchange, path.substring("/plugin/jar/".length()));
			else
				exchange.sendResponseHeaders(404, -1);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
		}
	}

	private static JSONObject read(HttpExchange exchange) throws IOException, JSONException {
		byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, JSONObject result) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(result.toString().getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
	}

	private static JSONObject check(JSONObject request, String host) throws IOException, JSONException {
		JSONArray asked = request.getJSONArray("plugins");
		JSONArray known = new JSONArray(new String(Files.readAllBytes(new File(DATA, "plugins.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray updates = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject wanted = asked.getJSONObject(i);
			for (int j = 0; j < known.length(); j++) {
				JSONObject plugin = known.getJSONObject(j);
				if (plugin.getInt("type") != wanted.getInt("type")
						|| plugin.getString("version").equals(wanted.optString("version")))
					continue;
				String file = plugin.getString("file");
				updates.put(new JSONObject().put("type", plugin.getInt("type"))
						.put("version", plugin.getString("version"))
						.put("url", "http://" + host + "/plugin/jar/" + file)
						.put("md5", md5(new File(DATA, file))));
			}
		}
		return new JSONObject().put("code", 0).put("plugins", updates);
	}

	private static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void sendJar(HttpExchange exchange, String name) throws IOException {
		File file = new File(DATA, name);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		RANGES.add(String.valueOf(range));
		Matcher matcher = RANGE.matcher(range == null ? "" : range);
		boolean partial = matcher.matches();
		if (partial) {
			start = Long.parseLong(matcher.group(1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		byte[] part = new byte[(int) (length - start)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			in.readFully(part);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
		exchange.sendResponseHeaders(partial ? 206 : 200, part.length);
		exchange.getResponseBody().write(part, 0, cutAfter < 0 ? part.length : cutAfter);
		exchange.getResponseBody().flush();
	}
}
