// Stand-in for the Dropbox SDK's DbxUserFilesRequests (the SDK cannot reach Dropbox here): the file
// calls the app makes, done on the local folder described in LocalDropbox.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.LocalDropbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxUserFilesRequests {
	// Entries per page of listFolder / listFolderContinue.
	private static final int PAGE_SIZE = 100;

	private final String accessToken;

	public DbxUserFilesRequests(String accessToken) {
		this.accessToken = accessToken;
	}

	public Metadata getMetadata(String path) throws DbxException {
		LocalDropbox.checkToken(accessToken);
		File file = LocalDropbox.toFile(path);
		if (!file.exists())
			throw new GetMetadataErrorException("path/not_found: " + path, new GetMetadataError(new LookupError(true)));
		return LocalDropbox.metadata(file);
	}

	public UploadBuilder uploadBuilder(String path) {
		return new UploadBuilder(accessToken, path);
	}

	/**
	 * Here download and delete report a missing path or a wrong kind of entry as a plain
	 * DbxException carrying a text message. The Dropbox SDK throws typed subclasses such as
	 * DownloadErrorException and DeleteErrorException, so a catch of those types never fires
	 * against this stub.
	 */
	public DbxDownloader download(String path) throws DbxException {
		File file = existing(path);
		if (!file.isFile())
			throw new DbxException("path/not_file: " + path);
		return new DbxDownloader(file);
	}

	// A folder goes with everything in it.
	public Metadata delete(String path) throws DbxException {
		File file = existing(path);
		if (file.equals(LocalDropbox.root()))
			throw new DbxException("path_lookup/malformed_path: " + path);
		Metadata metadata = LocalDropbox.metadata(file);
		if (!deleteAll(file))
			throw new DbxException("path_write/disallowed: " + path);
		return metadata;
	}

	public ListFolderResult listFolder(String path) throws DbxException {
		return page(path, 0);
	}

	// The cursor is "<next entry index>:<path>".
	public ListFolderResult listFolderContinue(String cursor) throws DbxException {
		int split = cursor == null ? -1 : cursor.indexOf(':');
		if (split < 0)
			throw new DbxException("reset: " + cursor);
		int start;
		try {
			start = Integer.parseInt(cursor.substring(0, split));
		} catch (NumberFormatException e) {
			throw new DbxException("reset: " + cursor);
		}
		return page(cursor.substring(split + 1), start);
	}

	private ListFolderResult page(String path, int start) throws DbxException {
		File folder = existing(path);
		String[] names = folder.list();
		if (names == null)
			throw new DbxException("path/not_folder: " + path);
		Arrays.sort(names);
		List<Metadata> entries = new ArrayList<Metadata>();
		int end = Math.min(names.length, start + PAGE_SIZE);
		for (int i = start; i < end; i++)
			entries.add(LocalDropbox.metadata(new File(folder, names[i])));
		return new ListFolderResult(entries, end + ":" + path, end < names.length);
	}

	private File existing(String path) throws DbxException {
		LocalDropbox.checkToken(accessToken);
		File file = LocalDropbox.toFile(path);
		if (!file.exists())
			throw new DbxException("path/not_found: " + path);
		return file;
	}

	private static boolean deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				if (!deleteAll(child))
					return false;
		return file.delete();
	}
}
