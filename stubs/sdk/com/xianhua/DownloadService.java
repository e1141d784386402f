// Stand-in for the update checker com.xianhua.DownloadService, which is not available here. Only the
// members the app calls. It fetches the update file (UTF-8 "key=value" lines: versionName, apkUrl,
// description); when versionName is newer than the installed one it offers the update, downloads
// apkUrl into saveDir and starts the package installer. With no newer version, on refusal or on any
// failure it sends message 20 to the handler, which lets the app go on.
package com.xianhua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadService {

	private static final String TAG = "DownloadService";
	/** The message that lets the caller go on. */
	private static final int MSG_GO_ON = 20;

	private final Context context;
	private final Handler handler;
	private final String currentVersionName;
	private final String updateInfoUrl;
	private final String saveDir;

	public DownloadService(Context context, Handler handler, String currentVersionName, String updateInfoUrl,
			String saveDir) {
		this.context = context;
		this.handler = handler;
		this.currentVersionName = currentVersionName;
		this.updateInfoUrl = updateInfoUrl;
		this.saveDir = saveDir;
	}

	/** Returns at once; the check runs in the background. */
	public void checkUpdateByUrl() {
		new Thread() {
			@Override
			public void run() {
				try {
					final Map<String, String> info = readUpdateInfo();
					final String apkUrl = info.get("apkUrl");
					if (apkUrl == null || apkUrl.length() == 0 || !isNewer(info.get("versionName"), currentVersionName)) {
						handler.sendEmptyMessage(MSG_GO_ON);
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							offerUpdate(info.get("versionName"), info.get("description"), apkUrl);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "update check failed: " + e);
					handler.sendEmptyMessage(MSG_GO_ON);
				}
			}
		}.start();
	}

	private Map<String, String> readUpdateInfo() throws IOException {
		HttpURLConnection conn = open(updateInfoUrl);
		Map<String, String> info = new HashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		reader.close();
		conn.disconnect();
		return info;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn;
	}

	/** true when remote is greater than local, comparing dot-separated numbers one by one. */
	static boolean isNewer(String remote, String local) {
		if (remote == null) {
			return false;
		}
		String[] r = remote.split("\\.");
		String[] l = local == null ? new String[0] : local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			int a = i < r.length ? number(r[i]) : 0;
			int b = i < l.length ? number(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void offerUpdate(String versionName, String description, final String apkUrl) {
		try {
			new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName)
					.setMessage(description == null ? "" : description).setCancelable(false)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(apkUrl);
						}
					}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(MSG_GO_ON);
						}
					}).show();
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot show the update dialog: " + e);
			handler.sendEmptyMessage(MSG_GO_ON);
		}
	}

	private void download(final String apkUrl) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("系统提示");
		progress.setMessage("正在下载新版本，请稍后...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.setCancelable(false);
		progress.show();
		new Thread() {
			@Override
			public void run() {
				try {
					final File apk = save(apkUrl, progress);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							install(apk);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							handler.sendEmptyMessage(MSG_GO_ON);
						}
					});
				}
			}
		}.start();
	}

	/** Downloads url into saveDir (where "/sdcard" is the external storage) under the last segment of its path. */
	private File save(String url, final ProgressDialog progress) throws IOException {
		File dir = saveDir.startsWith("/sdcard") ? new File(Environment.getExternalStorageDirectory(), saveDir.substring(7)) : new File(saveDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		String name = Uri.parse(url).getLastPathSegment();
		File apk = new File(dir, name == null ? "update.apk" : name);
		HttpURLConnection conn = open(url);
		final int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(apk);
		try {
			byte[] buf = new byte[8192];
			int n;
			int done = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					final int percent = (int) (done * 100L / total);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.setProgress(percent);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return apk;
	}

	/**
	 * Starts the package installer. The app does not go on from here: when the user comes back,
	 * LogoActivity.onRestart finishes it.
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot start the installer: " + e);
			handler.sendEmptyMessage(MSG_GO_ON);
		}
	}
}
