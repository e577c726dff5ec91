/*
 * Builds plugin paths under an exmobwin root, either on external storage or in the app's internal
 * files dir. It also gives a private dex output dir and file helpers for space checks, creating,
 * moving, MD5 hashing and reading streams. The root, download and plugin paths end with "/", so
 * callers can append file names directly. getDexOutputDir returns the platform path with no slash
 * added.
 */
package com.tencent.exmobwin.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 插件的存储目录与文件操作
 *
 */
public class StorageUtil {

	private static final String ROOT_DIR = "exmobwin";

	/**
	 * 外部存储上的目录，以“/”结尾
	 */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_DIR + "/";
	}

	private static String getRootDir(Context context, boolean external) {
		return external ? getStoragePath() : context.getFilesDir().getAbsolutePath() + "/" + ROOT_DIR + "/";
	}

	public static String getDownloadDir(Context context, boolean external) {
		return getRootDir(context, external) + "download/";
	}

	public static String getPluginDir(Context context, boolean external) {
		return getRootDir(context, external) + "plugin/";
	}

	public static String getDexOutputDir(Context context) {
		return context.getDir("exmobwin_dex", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public static boolean hasEnoughSpace(String dir, int size) {
		final File file = new File(dir);
		file.mkdirs();
		// mkdirs runs first because getUsableSpace reports 0 for a missing path. The test is
		// strict, so a size equal to the free space fails.
		return file.getUsableSpace() > size;
	}

	public static boolean createFile(String path) {
		final File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			// A file that already exists counts as success.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文件的MD5（十六进制小写），读取失败返回null
	 */
	public static String getMd5(File file) {
		// Null input and directories return null before any digest is made.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			final InputStream in = new FileInputStream(file);
			try {
				final byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					digest.update(buf, 0, len);
				}
			} finally {
				in.close();
			}
			final StringBuilder md5 = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking to 0..255 with %02x gives two lowercase digits per byte, e.g. -1 becomes
				// "ff". So 16 bytes give 32 characters.
				md5.append(String.format("%02x", b & 0xff));
			}
			return md5.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将文件从oldPath移到newPath，成功返回1，失败返回0
	 */
	public static int moveFile(String newPath, String oldPath) {
		final File target = new File(newPath);
		target.getParentFile().mkdirs();
		// Any existing target is deleted before the rename, so a failed rename leaves nothing at
		// newPath. Note that the arguments come new path first.
		target.delete();
		return new File(oldPath).renameTo(target) ? 1 : 0;
	}

	/**
	 * Reads until end of stream and leaves the stream open; the caller closes it.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}
}
