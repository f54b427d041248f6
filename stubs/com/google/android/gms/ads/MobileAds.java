// Stand-in for Google Mobile Ads' MobileAds (not served here): nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context) {
	}

	public static void setAppVolume(float volume) {
	}
}
