// Stand-in for the Dropbox SDK's OkHttp3Requestor (the SDK cannot reach Dropbox here): no HTTP is
// done, so there is no client; the value is only handed back to the constructor.
package com.dropbox.core.http;

public class OkHttp3Requestor {
	public OkHttp3Requestor(Object client) {
	}

	public static Object defaultOkHttpClient() {
		return new Object();
	}
}
