// Stand-in for the Dropbox SDK's GetMetadataErrorException (the SDK cannot reach Dropbox here): what
// getMetadata raises when the path has nothing at it.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

public class GetMetadataErrorException extends DbxException {
	public final GetMetadataError errorValue;

	public GetMetadataErrorException(String message, GetMetadataError errorValue) {
		super(message);
		this.errorValue = errorValue;
	}
}
