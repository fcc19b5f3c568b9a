package com.my.daguanjia.net;

import com.my.daguanjia.entity.Parmas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求. Each call blocks, so it runs off the UI thread, and returns the reply body, or null
 * when the call fails (no connection, a timeout or a status other than 200).
 */
public class HttpCon {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * POST the pairs as a UTF-8 form; a pair with an empty name is skipped, a null value is sent
	 * empty.
	 */
	public String getHttpPostReponse(String url, Parmas... params) {
		StringBuilder form = new StringBuilder();
		try {
			if (params != null) {
				for (Parmas p : params) {
					if (p == null || p.getKey() == null || p.getKey().equals("")) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			return null;
		}
		return request(url, form.toString());
	}

	/** GET */
	public String getHttpGetReponse(String url) {
		return request(url, null);
	}

	/** GET the body of a URL */
	public String getUrlReponse(String url) {
		return request(url, null);
	}

	private String request(String url, String form) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			if (form != null) {
				byte[] body = form.getBytes("UTF-8");
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
