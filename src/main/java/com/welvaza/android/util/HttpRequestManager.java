/*
 * Runs one blocking GET per call on a new thread and reports the outcome through a callback.
 * runGet opens the connection, applies both timeouts and any headers, and reads the status. It
 * drains the body with read only on 200. Whatever happens, the connection is disconnected before
 * the listener is called, once, on that same thread. The singleton holds no per-request state, so
 * overlapping calls don't share anything.
 */
package com.welvaza.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs HTTP requests on background threads and hands the result to a listener.
 */
public final class HttpRequestManager {
	private static final int BUFSIZE = 4096;
	/**
	 * Milliseconds, used for both the connect and the read timeout, so a dead host fails after
	 * about ten seconds per phase.
	 */
	private static final int TIMEOUT = 10000;

	private static HttpRequestManager instance;

	public interface HttpRequestListener {
		/**
		 * Called on the request's thread. A request that fails gives a status that is not 200
		 * and a null body.
		 */
		void onLoad(int status, byte[] body);
	}

	private HttpRequestManager() {
	}

	public static synchronized HttpRequestManager getInstance() {
		if (instance == null) {
			instance = new HttpRequestManager();
		}
		return instance;
	}

	/**
	 * GETs url with the given headers, which may be null.
	 */
	public void runGet(final String url, final java.util.Map<String, String> headers, final HttpRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at -1 so a failure before getResponseCode returns reports -1. The catch
				// resets it too, so a read failure after a 200 also reports -1 with a null body.
				int status = -1;
				byte[] body = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (headers != null) {
						for (java.util.Map.Entry<String, String> e : headers.entrySet()) {
							conn.setRequestProperty(e.getKey(), e.getValue());
						}
					}
					status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						body = read(conn.getInputStream());
					}
				} catch (IOException e) {
					status = -1;
					body = null;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (listener != null) {
					listener.onLoad(status, body);
				}
			}
		}).start();
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[BUFSIZE];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
