/*
 * Sends HTTP requests with HttpURLConnection and returns the whole response body as an in-memory
 * stream. It returns null on any I/O error or on a status other than 200. Form posts, multipart
 * posts with JPEG pictures and plain downloads all go through open for the timeouts and through
 * response for the status check, the full read and the disconnect. getdata and
 * convertStreamToString decode a body as a UTF-8 string.
 */
package com.syberia.http;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTP 访问工具：表单提交、带图片的 multipart 提交和图片下载，失败时返回 null
 */
public class HttpTool {
	/**
	 * 15000 ms, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Marks the start of each multipart part and, followed by "--", the end of the body; it must
	 * not appear inside any field value or image bytes.
	 */
	private static final String BOUNDARY = "----LocationClientBoundary";

	// 以 UTF-8 表单提交，返回响应内容
	public InputStream sendDataByPost(String url, List<NameValuePair> datas) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined as name=value with "&" between them, and both sides are
			// URL-encoded: phone=1 and name="a b" give phone=1&name=a+b. A null value is sent as
			// empty.
			for (NameValuePair pair : datas) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Opening the output stream starts the request, so headers must be set before this
			// line.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return response(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 字段与图片（按给定质量压缩为 JPEG）在一次 multipart/form-data 请求中提交
	public InputStream sendImageByPost(String url, Map<String, String> datas, List<Bitmap> bitmaps, int quality) {
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			// Each text field becomes one part carrying its name and value; a null value is sent
			// empty.
			for (Map.Entry<String, String> entry : datas.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			// Pictures are named pic1, pic2 and so on in list order, and each is compressed
			// straight into the request stream.
			for (int i = 0; i < bitmaps.size(); i++) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic" + (i + 1)
						+ "\"; filename=\"pic" + (i + 1) + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends the body after the last part.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return response(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 提交表单，以字符串返回响应
	public String getdata(String url, List<NameValuePair> datas) {
		// A failed request gives null, and convertStreamToString passes that null through.
		return convertStreamToString(sendDataByPost(url, datas));
	}

	// 下载图片
	public InputStream getPics(String url) {
		// No output is set, so the connection makes a GET request.
		try {
			return response(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String convertStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			return new String(readAll(is), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private InputStream response(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The body is read in full before the disconnect in finally, so callers get a
			// byte-array copy rather than the live connection stream.
			return new ByteArrayInputStream(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	private byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// read returns -1 at end of stream; each chunk of up to 4096 bytes is appended.
		while ((n = is.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		// The input stream is closed here, so callers cannot read it afterwards.
		is.close();
		return buffer.toByteArray();
	}
}
