// Stand-in for the Dropbox SDK's WriteMode (the SDK cannot reach Dropbox here): the app only
// overwrites.
package com.dropbox.core.v2.files;

public enum WriteMode {
	OVERWRITE
}
