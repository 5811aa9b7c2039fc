package com.solvador.command.file;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File helpers of the file plugin.
 */
public class FileUtils {

	/**
	 * Throws FileNotFoundException when the file a "file://" URL (or a plain path) names is absent.
	 */
	public static void checkFileExists(String url) throws FileNotFoundException, IOException {
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
	}

	/**
	 * The MIME type of a file by its extension, or null when the extension is unknown.
	 */
	public static String getMimeType(String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	/**
	 * The file-system path a "scheme://" URI names (e.g. file:///data/x gives /data/x).
	 */
	public static String toLocalPath(String uri) {
		return Uri.parse(uri).getPath();
	}
}
