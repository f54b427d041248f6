// Stand-in for the Dropbox SDK's LookupError (the SDK cannot reach Dropbox here): why a path could
// not be looked up.
package com.dropbox.core.v2.files;

public class LookupError {
	private final boolean notFound;

	public LookupError(boolean notFound) {
		this.notFound = notFound;
	}

	public boolean isNotFound() {
		return notFound;
	}
}
