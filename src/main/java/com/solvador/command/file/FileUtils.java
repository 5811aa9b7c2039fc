package com.solvador.command.file;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	 * The entries of a directory, each as {"name": file name, "fullPath": absolute path}.
	 */
	public JSONArray listFiles(String dirPath) throws FileNotFoundException, JSONException {
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(dirPath);
		}
		JSONArray entries = new JSONArray();
		for (File file : dir.listFiles()) {
			JSONObject entry = new JSONObject();
			entry.put("name", file.getName());
			entry.put("fullPath", file.getAbsolutePath());
			entries.put(entry);
		}
		return entries;
	}

	/**
	 * The whole text of a file in the given encoding.
	 */
	public String readFile(String path, String encoding) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, encoding);
		} finally {
			in.close();
		}
	}

	/**
	 * The file-system path a "scheme://" URI names (e.g. file:///data/x gives /data/x).
	 */
	public static String toLocalPath(String uri) {
		return Uri.parse(uri).getPath();
	}
}
