// Stand-in for the Dropbox SDK's DbxClientV2 (the SDK cannot reach Dropbox here): a client of the
// local folder described in LocalDropbox, for one access token.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

public class DbxClientV2 {
	private final DbxUserAuthRequests auth;
	private final DbxUserFilesRequests files;
	private final DbxUserUsersRequests users;

	public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
		auth = new DbxUserAuthRequests(accessToken);
		files = new DbxUserFilesRequests(accessToken);
		users = new DbxUserUsersRequests(accessToken);
	}

	public DbxUserAuthRequests auth() {
		return auth;
	}

	public DbxUserFilesRequests files() {
		return files;
	}

	public DbxUserUsersRequests users() {
		return users;
	}
}
