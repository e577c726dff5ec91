package stubs;

import com.nd.dianjin.other.GzipUtils;
import com.nd.dianjin.other.MsgPackReader;
import com.nd.dianjin.other.MsgPackWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * Stand-in of the DianJin offer-wall server (com.nd.dianjin), which can't be had. One POST endpoint
 * (http://api.example/index.php/server2) takes the kit's requests: the session key RSA-encrypted in the X-Key
 * header (with this stand-in's own key pair: the app reads its modulus from the preference "publickey"/"key"),
 * the body a MsgPack table, gzipped and 3DES-encrypted with that key, signed in X-Sign; the answer goes back the
 * same way. It dispatches on the table's "act": register, list, detail, steps, balance, consume, install,
 * activate. Offers come from stubs/server/data/dianjin/offers.txt; their APKs and images are made from the offer
 * data and served with Range/206. market.example and webmarket.example serve the two shop pages.
 * A billing stand-in: every balance starts at 0, a consume beyond the balance is refused, and nothing is credited
 * unless a test marked the offer as rewarding (setRewarding) or set the balance (setBalance).
 */
public final class DianJinServer implements HttpHandler {
	public static final DianJinServer INSTANCE = new DianJinServer();
	static final String API = "http://api.example";
	private static final KeyPair KEYS = generateKeys();
	private static final List<Map<String, Object>> OFFERS = loadOffers();
	private static final Map<String, Integer> SESSIONS = new ConcurrentHashMap<>();
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
	private static final Map<Integer, Float> BALANCES = new ConcurrentHashMap<>();
	private static final Map<String, Long> INSTALLS = new ConcurrentHashMap<>();
	private static final Map<String, Long> ACTIVATIONS = new ConcurrentHashMap<>();
	private static final Set<Integer> REWARDING = ConcurrentHashMap.newKeySet();
	private static final List<String> RANGES = new ArrayList<>();
	private static volatile boolean ignoringRange;
	private static final Set<String> REMOVED = ConcurrentHashMap.newKeySet();

	private DianJinServer() {
	}

	/** The modulus of this stand-in's RSA key, in hex: what the app's preference "publickey"/"key" holds. */
	public static String publicKeyHex() {
		return ((RSAPublicKey) KEYS.getPublic()).getModulus().toString(16);
	}

	public static void setBalance(int appId, float balance) {
		BALANCES.put(appId, balance);
	}

	public static float balance(int appId) {
		return BALANCES.getOrDefault(appId, 0f);
	}

	/** Marks an offer as one whose activation is rewarded with its money. */
	public static void setRewarding(int offerId, boolean rewarding) {
		if (rewarding)
			REWARDING.add(offerId);
		else
			REWARDING.remove(offerId);
	}

	/** Makes the file requests answered as by a server that ignores Range: the whole file, with 200. */
	public static void setIgnoringRange(boolean ignoring) {
		ignoringRange = ignoring;
	}

	/** Takes an offer's APK off the server (404) or puts it back, as when a listed offer's file is removed. */
	public static void setRemoved(String name, boolean removed) {
		if (removed)
			REMOVED.add(name);
		else
			REMOVED.remove(name);
	}

	/** The Range headers of the file requests so far. */
	public static List<String> ranges() {
		synchronized (RANGES) {
			return new ArrayList<>(RANGES);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		if (host.equals("api.example") && path.equals("/index.php/server2") && exchange.getRequestMethod().equals("POST"))
			api(exchange);
		else if (host.equals("api.example") && path.startsWith("/files/"))
			file(exchange, REMOVED.contains(path.substring(7)) ? null : apk(path.substring(7)), true);
		else if (host.equals("api.example") && path.startsWith("/img/"))
			file(exchange, png(path.substring(5)), false);
		else if (host.endsWith("market.example"))
			shop(exchange, path);
		else
			exchange.sendResponseHeaders(404, -1);
	}

	private static void api(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
			byte[] key = rsa.doFinal(Base64.getDecoder().decode(exchange.getRequestHeaders().getFirst("X-Key")));
			byte[] plain = GzipUtils.decompress(des(Cipher.DECRYPT_MODE, key, body));
			Map<String, Object> params = MsgPackReader.readMap(plain);
			String time = exchange.getRequestHeaders().getFirst("X-Time");
			if (!sign(time, key, plain, String.valueOf(params.get("package"))).equals(exchange.getRequestHeaders().getFirst("X-Sign"))) {
				exchange.sendResponseHeaders(403, -1);
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pack(new MsgPackWriter(out), answer(params));
			send(exchange, 200, des(Cipher.ENCRYPT_MODE, key, GzipUtils.compress(out.toByteArray())));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		}
	}

	static Map<String, Object> answer(Map<String, Object> p) {
		Map<String, Object> out = new LinkedHashMap<>();
		String act = String.valueOf(p.get("act"));
		if (act.equals("register")) {
			if (number(p, "appId") <= 0 || String.valueOf(p.get("appKey")).isEmpty())
				return code(out, 1000);
			String session = hex(16), token = hex(8);
			SESSIONS.put(session, number(p, "appId"));
			TOKENS.put(session, token);
			out.put("code", 0);
			out.put("session", session);
			out.put("token", token);
			out.put("showShop", true);
			return out;
		}
		Integer app = SESSIONS.get(String.valueOf(p.get("session")));
		if (app == null)
			return code(out, 1001);
		Map<String, Object> offer = offer(number(p, "id"), number(p, "advId"));
		String key = app + "/" + (offer == null ? "" : offer.get("id"));
		switch (act) {
		case "balance":
			out.put("code", 0);
			out.put("balance", balance(app));
			return out;
		case "consume":
			synchronized (BALANCES) {
				int points = number(p, "points");
				if (points <= 0 || points > balance(app))
					return code(out, 2001);
				BALANCES.put(app, balance(app) - points);
			}
			out.put("code", 0);
			out.put("balance", (int) balance(app));
			return out;
		case "list":
			return list(out, app, number(p, "type"), number(p, "offset"), number(p, "size"));
		case "detail":
			if (offer == null)
				return code(out, 3003);
			out.put("code", 0);
			out.put("brief", offer.get("brief"));
			out.put("description", offer.get("description"));
			List<Object> shots = new ArrayList<>();
			for (int i = 1; i <= 3; i++)
				shots.add(API + "/img/" + offer.get("packageName") + "_" + i + ".png");
			out.put("screenshots", shots);
			return out;
		case "steps":
			if (offer == null)
				return code(out, 3003);
			out.put("code", 0);
			out.put("iconUrl", offer.get("iconUrl"));
			out.put("statusIconUrl", API + "/img/step_todo.png");
			out.put("finishedStatusIconUrl", API + "/img/step_done.png");
			out.put("items", steps(offer, ACTIVATIONS.containsKey(key)));
			return out;
		case "install":
			if (offer == null)
				return code(out, 3002);
			if (INSTALLS.putIfAbsent(key, System.currentTimeMillis() / 1000) != null)
				return code(out, 3000);
			return code(out, 0);
		case "activate":
			if (offer == null || !REWARDING.contains(offer.get("id")))
				return code(out, 4004);
			if (!INSTALLS.containsKey(key))
				return code(out, 4002);
			synchronized (BALANCES) {
				if (ACTIVATIONS.putIfAbsent(key, System.currentTimeMillis() / 1000) != null)
					return code(out, 4000);
				BALANCES.put(app, balance(app) + (Integer) offer.get("money"));
			}
			out.put("code", 0);
			out.put("balance", (int) balance(app));
			return out;
		default:
			return code(out, 1002);
		}
	}

	private static Map<String, Object> list(Map<String, Object> out, int app, int type, int offset, int size) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> offer : OFFERS)
			if (type == 0 || offer.get("type").equals(type))
				all.add(offer);
		List<Object> apps = new ArrayList<>();
		for (int i = Math.max(offset, 0); i < all.size() && i < offset + size; i++) {
			Map<String, Object> item = new LinkedHashMap<>(all.get(i));
			for (String local : new String[] { "type", "brief", "description", "steps" })
				item.remove(local);
			item.put("activationTime", ACTIVATIONS.getOrDefault(app + "/" + item.get("id"), 0L));
			apps.add(item);
		}
		out.put("code", 0);
		out.put("count", all.size());
		out.put("apps", apps);
		return out;
	}

	private static List<Object> steps(Map<String, Object> offer, boolean activated) {
		List<Object> items = new ArrayList<>();
		for (String step : String.valueOf(offer.get("steps")).split(";")) {
			String[] f = step.split(",");
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("status", items.isEmpty() && activated ? 1 : 0);
			item.put("prefixText", f[0] + "，奖励");
			item.put("highlightText", f[1]);
			item.put("highlightUnit", f[2]);
			item.put("suffixText", "");
			items.add(item);
		}
		return items;
	}

	private static Map<String, Object> offer(int id, int advId) {
		for (Map<String, Object> offer : OFFERS)
			if (offer.get("id").equals(id) || offer.get("advId").equals(advId))
				return offer;
		return null;
	}

	private static Map<String, Object> code(Map<String, Object> out, int code) {
		out.put("code", code);
		return out;
	}

	private static int number(Map<String, Object> p, String key) {
		Object value = p.get(key);
		return value instanceof Number ? ((Number) value).intValue() : -1;
	}

	/** The shop: the home page logs the session in (POST id/token, kept in a cookie), the account page shows its balance. */
	private static void shop(HttpExchange exchange, String path) throws IOException {
		boolean home = path.equals("/index.php/sdk_web/index/index/");
		if (!home && !path.equals("/index.php/sdk_web/exchange/account/")) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		Map<String, String> form = new HashMap<>();
		String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		for (String pair : (query + "&" + (cookie == null ? "" : cookie.replace("dj_session=", "id=").replace("; ", "&"))).split("&"))
			if (pair.contains("="))
				form.putIfAbsent(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		String session = form.get("id");
		boolean known = session != null && SESSIONS.containsKey(session)
				&& (form.get("token") == null || form.get("token").equals(TOKENS.get(session)));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>点金商城</title></head><body>");
		if (known) {
			exchange.getResponseHeaders().add("Set-Cookie", "dj_session=" + session + "; Path=/");
			html.append(home ? "<h1>点金商城</h1><a href=\"/index.php/sdk_web/exchange/account/\">我的账户</a>" : "<h1>我的账户</h1>")
					.append("<p>积分: ").append((int) balance(SESSIONS.get(session))).append("</p>");
		} else {
			html.append("<h1>点金商城</h1><p>请从应用里打开商城</p>");
		}
		send(exchange, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Serves a file, from the byte of a "Range: bytes=N-" header on (206), the APKs at a modest rate. */
	private static void file(HttpExchange exchange, byte[] content, boolean slow) throws IOException {
		if (content == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		String range = ignoringRange ? null : exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			synchronized (RANGES) {
				RANGES.add(exchange.getRequestURI().getPath() + " " + range);
			}
			from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= content.length) {
				exchange.getResponseHeaders().add("Content-Range", "bytes */" + content.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
		}
		exchange.getResponseHeaders().add("Content-Type", slow ? "application/vnd.android.package-archive" : "image/png");
		exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
		OutputStream out = exchange.getResponseBody();
		for (int at = from; at < content.length; at += 16384) {
			out.write(content, at, Math.min(16384, content.length - at));
			out.flush();
			if (slow)
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
		}
	}

	/** An offer's APK: its size in bytes, the same bytes every time. */
	public static byte[] apk(String name) {
		for (Map<String, Object> offer : OFFERS)
			if ((offer.get("packageName") + ".apk").equals(name)) {
				byte[] content = new byte[(Integer) offer.get("size")];
				new Random((Integer) offer.get("id")).nextBytes(content);
				System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, content, 0, 4);
				return content;
			}
		return null;
	}

	/** An image: a square in a colour of its name. */
	private static byte[] png(String name) throws IOException {
		if (!name.endsWith(".png"))
			return null;
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(name.hashCode() & 0xffffff));
		graphics.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	/** 3DES/CBC with the session key zero-padded to 24 bytes, its first 8 bytes the IV: as the kit's DesCipher. */
	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(Arrays.copyOf(key, Math.max(24, key.length)))),
				new IvParameterSpec(Arrays.copyOf(key, 8)));
		return cipher.doFinal(data);
	}

	private static String sign(String time, byte[] key, byte[] plain, String packageName) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(String.valueOf(time).getBytes());
		md5.update(key);
		md5.update(plain);
		md5.update(packageName.getBytes());
		return String.format("%032x", new BigInteger(1, md5.digest()));
	}

	@SuppressWarnings("unchecked")
	private static void pack(MsgPackWriter writer, Object value) throws IOException {
		if (value instanceof Map) {
			writer.writeMapHeader(((Map<String, Object>) value).size());
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				writer.writeString(entry.getKey());
				pack(writer, entry.getValue());
			}
		} else if (value instanceof List) {
			writer.writeArrayHeader(((List<Object>) value).size());
			for (Object item : (List<Object>) value)
				pack(writer, item);
		} else if (value instanceof Float || value instanceof Double)
			writer.writeDouble(((Number) value).doubleValue());
		else if (value instanceof Number)
			writer.writeLong(((Number) value).longValue());
		else if (value instanceof Boolean)
			writer.writeBoolean((Boolean) value);
		else
			writer.writeString(value == null ? null : value.toString());
	}

	private static String hex(int bytes) {
		byte[] random = new byte[bytes];
		new Random().nextBytes(random);
		return String.format("%0" + bytes * 2 + "x", new BigInteger(1, random));
	}

	private static KeyPair generateKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(512);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Map<String, Object>> loadOffers() {
		List<Map<String, Object>> offers = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/server/data/dianjin/offers.txt"))) {
				if (line.startsWith("#") || line.isBlank())
					continue;
				String[] f = line.split("\\|", -1);
				Map<String, Object> offer = new LinkedHashMap<>();
				offer.put("id", Integer.parseInt(f[0]));
				offer.put("advId", Integer.parseInt(f[1]));
				offer.put("type", Integer.parseInt(f[2]));
				offer.put("name", f[3]);
				offer.put("packageName", f[4]);
				offer.put("version", f[5]);
				offer.put("size", Integer.parseInt(f[6]));
				offer.put("money", Integer.parseInt(f[7]));
				offer.put("moneyUnit", f[8]);
				offer.put("moneyName", f[9]);
				offer.put("operate", f[10]);
				offer.put("earnedDesc", f[11]);
				offer.put("needRegister", f[12].equals("1"));
				offer.put("brief", f[13]);
				offer.put("description", f[14]);
				offer.put("steps", f[15]);
				offer.put("iconUrl", API + "/img/" + f[4] + ".png");
				offer.put("downloadUrl", API + "/files/" + f[4] + ".apk");
				offers.add(offer);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return offers;
	}
}
