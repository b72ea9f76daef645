/*
 * Runs one HTTP GET or POST on a worker thread held in the public thread field and reports the
 * outcome to an HttpCallback. Each constructor only builds that thread, and nothing is sent until
 * a caller starts it. The GET path does its work inside its lambda, while the POST path hands off
 * to executePost. Both fill an HttpResponse with the status, the bytes from the input or error
 * stream, or the caught exception. Both then pick the callback method by status, so the callback
 * runs on the worker thread.
 */
package com.norroro.iadsdk.network.http;

import android.text.TextUtils;

import com.norroro.iadsdk.ad.platform.AdLog;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * HttpURLConnection实现的请求类。
 * <p>
 * 封装真正的网络请求，支持get和post方法。
 */
public class HttpRequest {

	/**
	 * Set by startGet or startPost but not started here; each later start call replaces it.
	 */
	public Thread thread;

	/**
	 * get请求。
	 *
	 * @param urlString 服务端URL
	 * @param headers   请求header Map形式，KV
	 * @param callback  处理请求返回的业务对象
	 */
	public HttpRequest(String urlString, Map<String, String> headers,
			HttpCallback callback) {
		startGet(urlString, headers, callback);
	}

	/**
	 * @param urlString 服务端URL。
	 * @param jsonStr   请求参数。Json格式字符。
	 * @param header    请求header。区别于RequestBody
	 * @param callback  返回值处理回调。
	 */
	public HttpRequest(String urlString, String jsonStr,
			Map<String, String> header, HttpCallback callback) {
		// Null params make executePost send jsonStr as the body with a JSON content type.
		startPost(urlString, null, jsonStr, header, callback);
	}

	public final void startPost(String urlString, Map<String, String> params,
			String rawStringBody, Map<String, String> headers, HttpCallback callback) {
		thread = new Thread(() -> {
			executePost(urlString, params, rawStringBody, headers, callback);
		});
	}

	public final void startGet(String urlString, Map<String, String> headers, HttpCallback callback) {
		thread = new Thread(() -> {
			HttpURLConnection conn = null;
			HttpResponse httpResponse = null;
			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(15 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Connection", "Keep-Alive");
				if (headers != null) {
					for (Iterator<String> it = headers.keySet().iterator(); it.hasNext(); ) {
						String k = it.next();
						conn.setRequestProperty(k, headers.get(k));
					}
				}

				conn.connect();
				httpResponse = new HttpResponse();
				httpResponse.responseCode = conn.getResponseCode();
				conn.getContentLength();
				// Statuses below 400 are read from the input stream and the rest from the error
				// stream; e.g. 404 fills errorBytes, 204 fills resultBytes.
				if (httpResponse.responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
					httpResponse.resultBytes = StreamUtils.readBytes(conn.getInputStream());
				} else {
					httpResponse.errorBytes = StreamUtils.readBytes(conn.getErrorStream());
				}
			} catch (Exception e) {
				// 连接为空或取不到响应码时只记录异常
				try {
					AdLog.logError("RealRequest", "HTTP:" + conn.getResponseCode(), e);
				} catch (Exception e1) {
					AdLog.logError("RealRequest", null, e);
				}
				// A fresh response replaces any partly filled one, so responseCode keeps its
				// default and the failure branch below is taken.
				httpResponse = new HttpResponse();
				httpResponse.exception = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			if (callback != null) {
				int responseCode = httpResponse.responseCode;
				// Only exactly 200 counts as success, so a 204 with resultBytes still goes to
				// handleFailure. Here the result goes through callback.parse into onSuccess,
				// whereas the POST path calls handleResponse.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					callback.onSuccess(callback.parse(httpResponse));
				} else {
					callback.handleFailure(httpResponse);
				}
			}
		});
	}

	private void executePost(String urlString, Map<String, String> params,
							 String rawStringBody, Map<String, String> headers, HttpCallback callback) {
		String contentType = null;
		String postData = null;
		// A non-null params map wins over rawStringBody, which is then ignored. Entries are UTF-8
		// URL-encoded and joined like a=1&b=x+y. An empty map gives an empty body, which is not
		// written.
		if (params != null) {
			StringBuilder postDataBuilder = new StringBuilder();
			try {
				boolean first = true;
				for (Map.Entry<String, String> pair : params.entrySet()) {
					if (first) {
						first = false;
					} else {
						postDataBuilder.append("&");
					}
					postDataBuilder.append(URLEncoder.encode(pair.getKey(), StandardCharsets.UTF_8.name()));
					postDataBuilder.append("=");
					postDataBuilder.append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8.name()));
				}
				postData = postDataBuilder.toString();
			} catch (UnsupportedEncodingException e) {
				// 编码失败时不发送请求体
			}
		} else if (!TextUtils.isEmpty(rawStringBody)) {
			postData = rawStringBody;
		}

		// Only a raw body gets an explicit Content-Type; form bodies go out without one.
		if (params == null && !TextUtils.isEmpty(rawStringBody)) {
			contentType = "application/json; charset=utf-8";
		}

		HttpURLConnection conn = null;
		HttpResponse httpResponse = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			if (!TextUtils.isEmpty(contentType)) {
				conn.setRequestProperty("Content-Type", contentType);
			}

			// Caller headers are applied after Content-Type, so a Content-Type entry in the map
			// replaces the JSON one.
			if (headers != null) {
				for (String key : headers.keySet()) {
					conn.setRequestProperty(key, headers.get(key));
				}
			}

			conn.connect();
			if (!TextUtils.isEmpty(postData)) {
				OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(postData);
				bufferedWriter.close();
				writer.close();
			}

			httpResponse = new HttpResponse();
			httpResponse.responseCode = conn.getResponseCode();
			conn.getContentLength();
			if (httpResponse.responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
				httpResponse.resultBytes = StreamUtils.readBytes(conn.getInputStream());
			} else {
				httpResponse.errorBytes = StreamUtils.readBytes(conn.getErrorStream());
			}

		} catch (Exception e) {
			// 连接为空或取不到响应码时只记录异常
			httpResponse = new HttpResponse();
			try {
				AdLog.logError("RealRequest", "HTTP:" + conn.getResponseCode(), e);
				// Keeps the server status when one was already received, so a failure while
				// reading the body still reports, e.g., 500 to handleFailure. If that status is
				// 200, the success branch below runs with exception set.
				httpResponse.responseCode = conn.getResponseCode();
			} catch (Exception e1) {
				AdLog.logError("RealRequest", null, e);
			}
			httpResponse.exception = e;

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		if (callback != null) {
			int responseCode = httpResponse.responseCode;

			if (responseCode == HttpURLConnection.HTTP_OK) {
				callback.handleResponse(httpResponse);
			} else {
				callback.handleFailure(httpResponse);
			}
		}
	}

}
