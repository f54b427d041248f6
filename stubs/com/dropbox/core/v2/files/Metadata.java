// Stand-in for the Dropbox SDK's Metadata (the SDK cannot reach Dropbox here): an entry of the local
// folder; a folder entry is a plain Metadata.
package com.dropbox.core.v2.files;

public class Metadata {
	private final String name;

	public Metadata(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
