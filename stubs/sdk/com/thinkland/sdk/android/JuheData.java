// Stand-in for the Juhe data API client (com.thinkland.sdk.android.JuheData), which is not available
// here. Only the member the app calls: executeWithAPI makes the real HTTP GET to the given URL
// off the calling thread and hands the reply to the callback, one request at a time, on a single
// background thread.
package com.thinkland.sdk.android;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class JuheData {

	private static final String TAG = "JuheData";
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private JuheData() {
	}

	/**
	 * HTTP GET of url?params (URL-encoded, UTF-8). The app only asks for "get"; method and did
	 * (the API id) are informational here.
	 */
	public static void executeWithAPI(Context context, final int did, final String url, final String method,
			final Parameters params, final DataCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String body = null;
				try {
					String query = params == null ? "" : params.toQueryString();
					HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
					try {
						callback.onSuccess(status, body);
					} catch (RuntimeException e) {
						Log.e(TAG, "onSuccess threw", e);
					}
				} catch (IOException e) {
					try {
						callback.onFailure(status, body, e);
					} catch (RuntimeException e2) {
						Log.e(TAG, "onFailure threw", e2);
					}
				} finally {
					try {
						callback.onFinish();
					} catch (RuntimeException e) {
						Log.e(TAG, "onFinish threw", e);
					}
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
