// Stand-in for the Dropbox SDK's DbxOAuth1AccessToken (the SDK cannot reach Dropbox here): holds an
// old OAuth1 key and secret.
package com.dropbox.core;

public class DbxOAuth1AccessToken {
	private final String key;
	private final String secret;

	public DbxOAuth1AccessToken(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
