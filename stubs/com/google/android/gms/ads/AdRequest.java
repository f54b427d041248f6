// Stand-in for Google Mobile Ads' AdRequest (not served here): holds nothing; no request is sent.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
