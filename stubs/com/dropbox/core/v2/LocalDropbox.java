// Not part of the Dropbox SDK: the shared part of the Dropbox stand-ins (the SDK cannot reach Dropbox
// here). The files live in a local folder set by the Java system property "dropbox.folder" (default
// <java.io.tmpdir>/dropbox); Dropbox paths ("/a/b") map to files under it. Revoked tokens stop working
// for the rest of the process.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class LocalDropbox {
	private static final Set<String> revokedTokens = new HashSet<String>();

	private LocalDropbox() {
	}

	public static File root() {
		String folder = System.getProperty("dropbox.folder");
		return folder != null ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "dropbox");
	}

	public static synchronized void revoke(String token) {
		revokedTokens.add(token);
	}

	public static synchronized void checkToken(String token) throws DbxException {
		if (token == null || revokedTokens.contains(token))
			throw new DbxException("invalid_access_token");
	}

	// "" and "/" are the root; any other path starts with "/". A trailing "/" is ignored.
	public static File toFile(String path) throws DbxException {
		if (path == null || (path.length() > 0 && !path.startsWith("/")))
			throw new DbxException("malformed_path: " + path);
		File file = root();
		for (String part : path.split("/")) {
			if (part.length() == 0)
				continue;
			if (part.equals(".") || part.equals(".."))
				throw new DbxException("malformed_path: " + path);
			file = new File(file, part);
		}
		return file;
	}

	public static Metadata metadata(File file) throws DbxException {
		if (file.isFile())
			return fileMetadata(file);
		return new Metadata(file.getName());
	}

	// The revision is taken from the content, so it changes whenever the stored bytes change.
	public static FileMetadata fileMetadata(File file) throws DbxException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					digest.update(buffer, 0, n);
			} finally {
				in.close();
			}
			StringBuilder rev = new StringBuilder();
			byte[] hash = digest.digest();
			for (int i = 0; i < 8; i++)
				rev.append(String.format("%02x", hash[i]));
			return new FileMetadata(file.getName(), new Date(file.lastModified()), file.length(), rev.toString());
		} catch (IOException e) {
			throw new DbxException("path/not_found: " + file.getName());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
