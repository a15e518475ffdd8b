/*
 * Sends a form-encoded POST with HttpURLConnection and returns the whole response body as a
 * string. Keys and values are percent-encoded in the given charset and joined with = and &; the
 * same charset decodes the answer. The connection is disconnected whether the call succeeds or
 * throws.
 */
package com.tp.pojo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * 以表单方式 POST 参数,返回应答的内容;参数和应答都按 charset 编码
	 */
	public static String doPost(String url, Map<String, String> params, String charset) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Puts a separator only between pairs, so {a=1, b=2} becomes a=1&b=2, in the map's
			// iteration order.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
					.append(URLEncoder.encode(entry.getValue(), charset));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(charset));
			}
			// getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx answer
			// reaches the caller as an exception rather than as a body.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					answer.write(buffer, 0, n);
				}
				return new String(answer.toByteArray(), charset);
			}
		} finally {
			conn.disconnect();
		}
	}
}
