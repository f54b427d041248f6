// Stand-in for the Dropbox SDK's DbxUserAuthRequests (the SDK cannot reach Dropbox here): revoking
// makes the token unusable for the rest of the process.
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.LocalDropbox;

public class DbxUserAuthRequests {
	private final String accessToken;

	public DbxUserAuthRequests(String accessToken) {
		this.accessToken = accessToken;
	}

	public void tokenRevoke() throws DbxException {
		LocalDropbox.checkToken(accessToken);
		LocalDropbox.revoke(accessToken);
	}
}
