/*
 * Saves and loads one Java-serialized object per file path. Failures are logged as warnings and
 * swallowed, so a read gives null and a write does nothing on error.
 */
package com.nd.dianjin.other;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象的文件保存
 */
public class ObjectCacheUtils {

	public static Object readObject(String path) {
		// A null path, a missing file or a directory returns null at once.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			FileInputStream file = new FileInputStream(path);
			try {
				ObjectInputStream in = new ObjectInputStream(file);
				return in.readObject();
			} finally {
				// Closing the file stream in finally releases the file even when deserialization
				// throws.
				file.close();
			}
		} catch (Exception e) {
			Logger.warn("ObjectCacheUtils", "read " + path + ": " + e);
			return null;
		}
	}

	public static void writeObject(String path, Serializable object) {
		if (path == null) {
			return;
		}
		try {
			FileOutputStream file = new FileOutputStream(path);
			try {
				ObjectOutputStream out = new ObjectOutputStream(file);
				out.writeObject(object);
				// Closing the object stream flushes its buffered bytes before the file stream is
				// closed.
				out.close();
			} finally {
				file.close();
			}
		} catch (Exception e) {
			Logger.warn("ObjectCacheUtils", "write " + path + ": " + e);
		}
	}
}
