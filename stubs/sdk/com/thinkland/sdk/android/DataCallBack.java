// Stand-in for the Juhe data SDK callback (com.thinkland.sdk.android.DataCallBack), which is not
// available here. Only the members the app implements.
package com.thinkland.sdk.android;

public interface DataCallBack {

	/** Any HTTP reply: its status code and body. */
	void onSuccess(int statusCode, String responseString);

	/** Always called last. */
	void onFinish();

	/** The request could not be made or read; throwable is never null. */
	void onFailure(int statusCode, String responseString, Throwable throwable);
}
