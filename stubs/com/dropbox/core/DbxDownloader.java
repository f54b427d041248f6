// Stand-in for the Dropbox SDK's DbxDownloader (the SDK cannot reach Dropbox here): copies a file of
// the local folder to the stream it is given.
package com.dropbox.core;

import com.dropbox.core.v2.LocalDropbox;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbxDownloader {
	private final File file;

	public DbxDownloader(File file) {
		this.file = file;
	}

	public FileMetadata download(OutputStream out) throws DbxException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return LocalDropbox.fileMetadata(file);
	}
}
