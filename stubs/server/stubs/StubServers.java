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
 * the stand-in of its Host header. Started once per JVM by the tests and the start command.
 */
public final class StubServers {
	static final Map<String, HttpHandler> HOSTS = new HashMap<>();

	private StubServers() {
	}

	public static synchronized void start() throws IOException {
		if (System.getProperty("stubs.started") != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		server.createContext("/", StubServers::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("stubs.started", "80");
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
