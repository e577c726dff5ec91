package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in servers of the ad kits, on this machine. The kits' host names reach 127.0.0.1 through stubs/hosts
 * (the JVM's jdk.net.hosts.file); one listener on port 80, the port the kits' URLs use, hands each request to
 * the stand-in of its Host header. The start command starts it; a test class starts it before its tests and
 * stops it after them.
 */
public final class StubServers {
	static final Map<String, HttpHandler> HOSTS = new HashMap<>();
	private static HttpServer server;

	private StubServers() {
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		HOSTS.clear();
		// each stand-in, under the host names its kit's URLs use
		HOSTS.put(AdkitServer.HOST, new AdkitServer());
		HOSTS.put("km.example", new KmServer());
		HOSTS.put("ads.example", new TencentPluginServer());
		HOSTS.put("api.example", DianJinServer.INSTANCE);
		HOSTS.put("market.example", DianJinServer.INSTANCE);
		HOSTS.put("webmarket.example", DianJinServer.INSTANCE);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		server.createContext("/", StubServers::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static void dispatch(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		HttpHandler handler = HOSTS.get(host);
		try {
			if (handler == null)
				exchange.sendResponseHeaders(404, -1);
			else
				handler.handle(exchange);
		} finally {
			exchange.close();
		}
	}
}
