/*
 * Stand-in for afinal's FinalHttp (the library is not served): POSTs AjaxParams as a form (multipart when they
 * hold streams) and downloads to a file with resume, on a worker thread; callbacks come on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 30 * 1000;
	/**
	 * Starts at 0, so a post is tried once unless this is set; afinal's FinalHttp retries failed
	 * requests by default.
	 */
	private int retries;

	public void addHeader(String name, String value) {
		if (value != null) headers.put(name, value);
	}

	public void configTimeout(int millis) {
		timeout = millis;
	}

	public void configRequestExecutionRetryCount(int count) {
		retries = count;
	}

	/** HttpsURLConnection keeps the JVM's own socket factory. */
	public void configSSLSocketFactory(SSLSocketFactory factory) {
	}

	public HttpHandler<String> post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		final Map<String, String> sent = new LinkedHashMap<String, String>(headers);
		POOL.execute(new Runnable() {
			public void run() {
				IOException last = null;
				for (int attempt = 0; attempt <= retries && !handler.isStop(); attempt++) {
					try {
						String body = postOnce(url, params, sent);
						deliver(handler, callBack, body, null, 0);
						return;
					} catch (HttpError e) {
						deliver(handler, callBack, null, e, e.status);
						return;
					} catch (IOException e) {
						last = e;
						if (params != null && params.isMultipart()) break; // streams are spent
					}
				}
				deliver(handler, callBack, null, last, 0);
			}
		});
		return handler;
	}

	private String postOnce(String url, AjaxParams params, Map<String, String> sent) throws IOException {
		HttpURLConnection c = open(url, sent);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (params != null && params.isMultipart()) {
			String boundary = "----afinal" + System.nanoTime();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			for (Map.Entry<String, String> e : params.urlParamsEntries().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(e.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Map.Entry<String, Object[]> e : params.fileParamsEntries().entrySet()) {
				String name = new File(String.valueOf(e.getValue()[1])).getName();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				copy((InputStream) e.getValue()[0], out, null, 0, 0);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		} else {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.urlParamsEntries().entrySet()) {
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			OutputStream out = c.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
		}
		int status = c.getResponseCode();
		if (status >= 300) throw new HttpError(status, c.getResponseMessage());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(c.getInputStream(), buf, null, 0, 0);
		return buf.toString("UTF-8");
	}

	/** GETs url into target; with isResume a partly written target is continued with a Range request. */
	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Map<String, String> sent = new LinkedHashMap<String, String>(headers);
		POOL.execute(new Runnable() {
			public void run() {
				File file = new File(target);
				try {
					if (file.getParentFile() != null) file.getParentFile().mkdirs();
					long have = isResume && file.exists() ? file.length() : 0;
					HttpURLConnection c = open(url, sent);
					if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
					int status = c.getResponseCode();
					// A 416 counts as a finished download here and reaches onSuccess with the
					// file; afinal reports every status of 300 or more, 416 included, through
					// onFailure.
					if (status == 416) {
						deliver(handler, callBack, file, null, 0);
						return;
					}
					if (status >= 300) throw new HttpError(status, c.getResponseMessage());
					boolean append = status == 206;
					if (!append) have = 0;
					long total = have + Math.max(c.getContentLengthLong(), 0);
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(c.getInputStream(), out, new Progress(handler, callBack), have, total);
					} finally {
						out.close();
					}
					if (handler.isStop()) throw new IOException("stopped");
					deliver(handler, callBack, file, null, 0);
				} catch (IOException e) {
					deliver(handler, callBack, null, e, e instanceof HttpError ? ((HttpError) e).status : 0);
				}
			}
		});
		return handler;
	}

	private HttpURLConnection open(String url, Map<String, String> sent) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		for (Map.Entry<String, String> e : sent.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
		return c;
	}

	private static void copy(InputStream in, OutputStream out, Progress progress, long done, long total)
			throws IOException {
		byte[] b = new byte[8192];
		int n;
		try {
			while ((n = in.read(b)) > 0) {
				if (progress != null && progress.handler.isStop()) return;
				out.write(b, 0, n);
				done += n;
				if (progress != null) progress.report(total, done);
			}
		} finally {
			in.close();
		}
	}

	private static <T> void deliver(final HttpHandler<T> handler, final AjaxCallBack<T> callBack, final T result,
			final Throwable error, final int errorNo) {
		MAIN.post(new Runnable() {
			public void run() {
				if (error == null && !handler.isStop()) callBack.onSuccess(result);
				else if (error != null) callBack.onFailure(error, errorNo, error.getMessage());
			}
		});
	}

	private static class Progress {
		final HttpHandler<File> handler;
		final AjaxCallBack<File> callBack;
		long lastPost;

		Progress(HttpHandler<File> handler, AjaxCallBack<File> callBack) {
			this.handler = handler;
			this.callBack = callBack;
		}

		void report(final long total, final long done) {
			long now = System.currentTimeMillis();
			// Progress goes out at most every 200 ms, plus once on the last chunk; afinal's
			// AjaxCallBack reports at its own rate, one second by default.
			if (now - lastPost < 200 && done < total) return;
			lastPost = now;
			MAIN.post(new Runnable() {
				public void run() {
					if (!handler.isStop() && total > 0) callBack.onLoading(total, done);
				}
			});
		}
	}

	private static class HttpError extends IOException {
		final int status;

		HttpError(int status, String message) {
			super(status + " " + message);
			this.status = status;
		}
	}
}
