/*
 * Gzip-compresses outgoing bytes and decompresses incoming ones. On any failure, such as input
 * that is not gzip, both methods print the stack trace and return null.
 */
package com.tencent.exmobwin.core;

import com.tencent.exmobwin.util.StorageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 与服务器交互的数据编码（gzip）
 *
 */
public class DataCodec {

	public static byte[] encode(byte[] data) {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			// Closing the stream writes the gzip trailer, so the buffer is complete only after
			// this call.
			gzip.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] decode(byte[] data) {
		try {
			return StorageUtil.readBytes(new GZIPInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
