// Stand-in for the Dropbox SDK's UploadBuilder (the SDK cannot reach Dropbox here): stores the bytes
// of the stream as a file of the local folder, replacing any file there.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.LocalDropbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadBuilder {
	private final String accessToken;
	private final String path;

	public UploadBuilder(String accessToken, String path) {
		this.accessToken = accessToken;
		this.path = path;
	}

	public UploadBuilder withMode(WriteMode mode) {
		return this;
	}

	public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
		LocalDropbox.checkToken(accessToken);
		File file = LocalDropbox.toFile(path);
		if (file.isDirectory() || file.equals(LocalDropbox.root()))
			throw new DbxException("path/conflict/folder: " + path);
		File parent = file.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs())
			throw new DbxException("path/conflict: " + path);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
		return LocalDropbox.fileMetadata(file);
	}
}
