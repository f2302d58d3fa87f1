/*
 * Loopback HTTP server for tests that fetch over the network. The test thread fills pages and
 * reads hits and agent while the server's own thread answers, hence the concurrent collections and
 * the volatile field.
 */
package com.welvaza.android.util;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test server on 127.0.0.1: serves pages by path (else 404), logs each path and User-Agent. */
public class LocalServer {
	public final java.util.Map<String, byte[]> pages = new ConcurrentHashMap<>();
	public final List<String> hits = new CopyOnWriteArrayList<>();
	public volatile String agent;
	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 lets the system choose a free port; url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String p = x.getRequestURI().toString();
			hits.add(p);
			agent = x.getRequestHeaders().getFirst("User-Agent");
			byte[] b = pages.get(p);
			// A length of -1 sends no body, so a missing page is an empty 404.
			x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) x.getResponseBody().write(b);
			x.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A URL on 127.0.0.1 at a port that nothing listens on. */
	public static String unreachableUrl(String path) throws IOException {
		// Binds a free port and closes it at once, so the URL points at a port with no listener
		// and a connect is refused.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		free.close();
		return "http://127.0.0.1:" + free.getLocalPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
