// Stand-in for the Dropbox SDK's FileMetadata (the SDK cannot reach Dropbox here): a file of the
// local folder with its modification time, size and revision.
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {
	private final Date serverModified;
	private final long size;
	private final String rev;

	public FileMetadata(String name, Date serverModified, long size, String rev) {
		super(name);
		this.serverModified = serverModified;
		this.size = size;
		this.rev = rev;
	}

	public Date getServerModified() {
		return serverModified;
	}

	public long getSize() {
		return size;
	}

	public String getRev() {
		return rev;
	}
}
