// Stand-in for the Alibaba cloud push callback (com.alibaba.sdk.android.push.CommonCallback),
// which is not available here. Only the members the app calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

	void onSuccess();

	void onFailed(String errorCode, String errorMessage);
}
