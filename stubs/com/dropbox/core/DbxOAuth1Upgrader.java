// Stand-in for the Dropbox SDK's DbxOAuth1Upgrader (the SDK cannot reach Dropbox here): an old
// OAuth1 token is upgraded to a new OAuth2 token for the local folder.
package com.dropbox.core;

import java.util.UUID;

public class DbxOAuth1Upgrader {
	public DbxOAuth1Upgrader(DbxRequestConfig requestConfig, DbxAppInfo appInfo) {
	}

	public String createOAuth2AccessToken(DbxOAuth1AccessToken token) throws DbxException {
		return "local-" + UUID.randomUUID().toString();
	}
}
