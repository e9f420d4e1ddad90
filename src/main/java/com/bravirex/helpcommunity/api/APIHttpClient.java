/*
 * Sends one blocking HTTP POST with a URL-encoded UTF-8 form body and returns the response text,
 * or null on any failure.
 */
package com.bravirex.helpcommunity.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步的表单POST(UTF-8, application/x-www-form-urlencoded), 由JsonClient在自己的线程中调用
 */
public class APIHttpClient {

	/**
	 * 返回响应正文; 连接失败或HTTP状态不是200时返回null
	 */
	public String postAsync(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Pairs follow HashMap iteration order, and a null value is sent as an empty string.
			// For example, {q: "a b", r: null} gives q=a+b and r= joined by '&', in either order.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Ten seconds to connect and twenty to read; a timeout throws and ends in the catch,
			// which returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns and the catch.
			if (conn != null)
				conn.disconnect();
		}
	}
}
