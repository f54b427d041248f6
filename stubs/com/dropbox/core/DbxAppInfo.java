// Stand-in for the Dropbox SDK's DbxAppInfo (the SDK cannot reach Dropbox here): holds the app key
// and secret.
package com.dropbox.core;

public class DbxAppInfo {
	private final String key;
	private final String secret;

	public DbxAppInfo(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
