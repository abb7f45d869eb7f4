// Stand-in for Amazon's ad registration, which is not served here.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

	public static void enableLogging(Context context, boolean enable) {
	}

	public static void enableTesting(Context context, boolean enable) {
	}

	public static void setAppKey(Context context, String appKey) {
	}
}
