/*
 * Stand-in for the xUtils HTTP client that the app was built with (no registry serves it): a small
 * HttpURLConnection client with the members the app calls. Each request runs on a worker thread;
 * onStart, onSuccess and onFailure run on the main looper. GET sends the query parameters; POST
 * sends the body parameters form-encoded, or as multipart/form-data when a file is among them.
 * The instance keeps the cookies the server sets (see configCookieStore). Answers are not cached.
 */
package com.priteno.xutils;

import android.os.Handler;
import android.os.Looper;

import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/** The cookies of this client: sent with every request, updated from every answer. */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
		return this;
	}

	public CookieStore getCookieStore() {
		return cookieManager.getCookieStore();
	}

	/** Kept for the callers; this client caches no answers. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns a handler through which the request can
	 * be cancelled; here a started request always runs to its end.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final RequestParams requestParams = params != null ? params : new RequestParams();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					callBack.onStart();
				}
			});
		}
		WORKERS.execute(new Runnable() {
			public void run() {
				try {
					final String body = execute(method, url, requestParams);
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			String query = encode(params.getQueryStringParams());
			String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
			URI uri = URI.create(fullUrl);
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method.name());
			for (Map.Entry<String, List<String>> header : cookieManager.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
				if (!header.getValue().isEmpty()) {
					conn.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
				}
			}
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				byte[] body;
				if (params.getFileParams().isEmpty()) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = encode(params.getBodyParams()).getBytes(StandardCharsets.UTF_8);
				} else {
					String boundary = UUID.randomUUID().toString();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(params, boundary);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			cookieManager.put(uri, conn.getHeaderFields());
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<String[]> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] pair : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"\r\n\r\n"
					+ (pair[1] == null ? "" : pair[1]) + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(Files.readAllBytes(file.getValue().toPath()));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	/** The whole stream (closed afterwards); BitmapUtils reads pictures with it too. */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
