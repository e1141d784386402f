// Stand-in for the Alibaba OneSDK init callback (com.alibaba.sdk.android.callback.InitResultCallback),
// which is not available here. Only the members the app calls.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

	void onSuccess();

	void onFailure(int code, String message);
}
