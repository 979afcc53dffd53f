/*
 * A small blocking HTTP helper that must run off the main thread. It builds a form-encoded query,
 * sends it, and reads the whole response body as UTF-8.
 */
package com.solrolin.uniqueId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class LTHttpUtil {
	/**
	 * Sends the params form-encoded in UTF-8, in the query for GET and in the body for POST, and
	 * returns the response's body. A failure throws.
	 */
	public static String request(String url, Map<String, String> params, String method) throws IOException {
		StringBuilder query = new StringBuilder();
		// Pairs follow the map's iteration order. Spaces are encoded as '+', so {"a":"x y"} gives
		// "a=x+y".
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		boolean post = "POST".equals(method);
		// Any method other than "POST" carries the params in the URL. '&' is used when the URL
		// already has a query, otherwise '?'.
		if (!post && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// For an error status, getInputStream throws IOException instead of returning the
			// error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs whether the read succeeds or throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
