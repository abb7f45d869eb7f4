// Stand-in for Amazon's banner view, which is not served here: a plain View that shows no ad.
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View {

	public enum AdSize {
		AD_SIZE_320x50
	}

	public AdLayout(Activity activity, AdSize adSize) {
		super(activity);
	}

	public void setTimeout(int timeout) {
	}

	public boolean loadAd(AdTargetingOptions options) {
		return false;
	}

	public void destroy() {
	}
}
