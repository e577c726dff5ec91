package com.nd.dianjin.other;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载文件的读写
 */
public class DownloadController {

	public static boolean isDownloadFileExists(Context context, String url) {
		// isFile is false both for a missing path and for a directory with that name.
		return new File(DownloadCommands.getDownloadFilePath(context, url)).isFile();
	}

	public static void deleteDownloadFile(Context context, String url) {
		new File(DownloadCommands.getDownloadFilePath(context, url)).delete();
	}

	public static void updateLastModified(String path) {
		// This marks the file as recently used. A failed update is ignored.
		new File(path).setLastModified(System.currentTimeMillis());
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Reads to the end of the stream and leaves it open for the caller to close.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
