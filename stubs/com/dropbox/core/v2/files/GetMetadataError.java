// Stand-in for the Dropbox SDK's GetMetadataError (the SDK cannot reach Dropbox here): a failed
// lookup of a path.
package com.dropbox.core.v2.files;

public class GetMetadataError {
	private final LookupError pathValue;

	public GetMetadataError(LookupError pathValue) {
		this.pathValue = pathValue;
	}

	public boolean isPath() {
		return pathValue != null;
	}

	public LookupError getPathValue() {
		return pathValue;
	}
}
