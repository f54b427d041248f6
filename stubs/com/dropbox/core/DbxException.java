// Stand-in for the Dropbox SDK's DbxException (the SDK cannot reach Dropbox here): the error the
// local-folder stand-in raises for a missing path, a bad path or a revoked token.
package com.dropbox.core;

public class DbxException extends Exception {
	public DbxException(String message) {
		super(message);
	}
}
