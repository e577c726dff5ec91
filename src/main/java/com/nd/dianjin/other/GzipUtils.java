/*
 * GZIP-compresses and decompresses whole byte arrays in memory. A null input is returned unchanged
 * as null, and stream errors propagate as IOException.
 */
package com.nd.dianjin.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	/**
	 * 把 byte 数组用 GZIP 压缩
	 */
	public static byte[] compress(byte[] blockData) throws IOException {
		byte[] result = blockData;
		if (blockData != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipout = new GZIPOutputStream(baos);
			gzipout.write(blockData);
			// The GZIP stream must be closed before toByteArray, because close writes the final
			// compressed block and trailer; reading the buffer earlier would give truncated data.
			gzipout.close();
			result = baos.toByteArray();
			baos.close();
			gzipout.close();
		}

		return result;
	}

	/**
	 * 把 byte 数组用 GZIP 解压
	 */
	public static byte[] decompress(byte[] blockData) throws IOException {
		byte[] result = blockData;
		if(blockData != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(blockData);
			GZIPInputStream gstream = new GZIPInputStream(bais);
			final int BUFF_SIZE = 256;
			byte[] buff = new byte[BUFF_SIZE];
			int length = 0;
			// read returns -1 only at the end of the decompressed data; a return of 0 writes
			// nothing and the loop continues.
			while((length = gstream.read(buff)) >= 0){
				baos.write(buff, 0, length);
			}
			
			result = baos.toByteArray();
			baos.close();
			gstream.close();
			bais.close();
		}
		
		return result;
	}
}
