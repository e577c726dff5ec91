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
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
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
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.warn("ObjectCacheUtils", "write " + path + ": " + e);
		}
	}
}
