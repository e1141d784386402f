// Stand-in for the Juhe data SDK initializer (com.thinkland.sdk.android.JuheSDKInitializer), which
// is not available here. Only the member the app calls; the stand-in client needs no set-up.
package com.thinkland.sdk.android;

import android.content.Context;

public final class JuheSDKInitializer {

	private JuheSDKInitializer() {
	}

	public static void initialize(Context appContext) {
	}
}
