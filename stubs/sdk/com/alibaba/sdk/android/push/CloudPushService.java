// Stand-in for the Alibaba cloud push service interface (com.alibaba.sdk.android.push.CloudPushService),
// which is not available here. Only the members the app calls; AlibabaSDK.getService supplies it.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

	void setLogLevel(int level);

	/** Registers this device as a push target; calls back onSuccess once the device id exists. */
	void register(Context context, CommonCallback callback);

	/** Stable, URL-safe id of this device (32 lowercase hex characters). */
	String getDeviceId();

	String getUTDeviceId();
}
