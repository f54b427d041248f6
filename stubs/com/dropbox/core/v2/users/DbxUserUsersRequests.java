// Stand-in for the Dropbox SDK's DbxUserUsersRequests (the SDK cannot reach Dropbox here): the
// account is the one owner of the local folder.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.LocalDropbox;

public class DbxUserUsersRequests {
	private final String accessToken;

	public DbxUserUsersRequests(String accessToken) {
		this.accessToken = accessToken;
	}

	public FullAccount getCurrentAccount() throws DbxException {
		LocalDropbox.checkToken(accessToken);
		return new FullAccount("dbid:local");
	}
}
