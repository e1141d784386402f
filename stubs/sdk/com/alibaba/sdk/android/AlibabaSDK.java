// Stand-in for the Alibaba OneSDK entry point (com.alibaba.sdk.android.AlibabaSDK), which is not
// available here. Only the members the app calls: init reports success on the main thread, and the
// push service hands out a device id generated once and kept in SharedPreferences.
package com.alibaba.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class AlibabaSDK {

	private static Context context;
	private static final PushService pushService = new PushService();

	private AlibabaSDK() {
	}

	/** Returns at once; the callback gets onSuccess on the main thread. */
	public static void asyncInit(Context ctx, final InitResultCallback callback) {
		context = ctx.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** The service of the given type; never null for CloudPushService. */
	public static <T> T getService(Class<T> type) {
		return type.isInstance(pushService) ? type.cast(pushService) : null;
	}

	/** A global property from the app's manifest meta-data, or null. */
	public static String getGlobalProperty(String key) {
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static final class PushService implements CloudPushService {

		private String deviceId;

		@Override
		public void setLogLevel(int level) {
		}

		@Override
		public void register(Context ctx, CommonCallback callback) {
			if (context == null) {
				context = ctx.getApplicationContext();
			}
			getDeviceId();
			callback.onSuccess();
		}

		@Override
		public synchronized String getDeviceId() {
			if (deviceId == null) {
				SharedPreferences prefs = context == null ? null
						: context.getSharedPreferences("alibaba_push", Context.MODE_PRIVATE);
				deviceId = prefs == null ? null : prefs.getString("deviceId", null);
				if (deviceId == null) {
					deviceId = UUID.randomUUID().toString().replace("-", "");
					if (prefs != null) {
						prefs.edit().putString("deviceId", deviceId).commit();
					}
				}
			}
			return deviceId;
		}

		@Override
		public String getUTDeviceId() {
			return getDeviceId();
		}
	}
}
