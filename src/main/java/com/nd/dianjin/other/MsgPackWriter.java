/*
 * Encodes values in the MessagePack binary format and writes them straight to an OutputStream.
 * Each typed write picks the shortest MessagePack form for its value and returns the writer, so
 * calls can be chained. Containers are a header with an element count, which the caller or
 * writeMap must follow with exactly that many elements. The static sizeOf methods compute how many
 * bytes the matching write would produce, without writing anything.
 */
package com.nd.dianjin.other;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MsgPackWriter {
	protected OutputStream out;

	/**
	 * Scratch space for a marker plus its payload; 9 bytes fits the largest form, a marker and an
	 * 8-byte long or double. Every multi-byte write overwrites it, so calls on one writer must not
	 * overlap.
	 */
	protected byte[] buffer = new byte[9];

	public MsgPackWriter(OutputStream out) {
		this.out = out;
	}

	public MsgPackWriter writeBoolean(boolean v) throws IOException {
		if (v) {
			return writeTrue();
		} else {
			return writeFalse();
		}
	}
	public static int sizeOfBoolean(boolean v) {
		return 1;
	}

	/**
	 * Null becomes nil; otherwise the bytes go out as a raw string: a length header, then the
	 * bytes unchanged.
	 */
	public MsgPackWriter writeBytes(byte[] bytes) throws IOException {
		if (bytes == null)
			return writeNil();
		writeStringHeader(bytes.length);
		return writeRaw(bytes);
	}

	public MsgPackWriter writeDouble(double v) throws IOException {
		return writeDoubleValue(v);
	}
	public static int sizeOfDouble(double v) {
		return 1 + 8;
	}

	public MsgPackWriter writeFloat(float v) throws IOException {
		return writeFloatValue(v);
	}
	public static int sizeOfFloat(float v) {
		return 1 + 4;
	}

	public MsgPackWriter writeInt(int v) throws IOException {
		return writeSignedInt(v);
	}
	
	public MsgPackWriter writeLong(long v) throws IOException {
		return writeSignedLong(v);
	}

	public MsgPackWriter writeMap(Map<String, Object> map) throws IOException {
		if (map != null) {
			// Only String and Number values are copied, and anything else is dropped here, so the
			// header count written below matches the entries actually written. Numbers become
			// Double, so every numeric value is encoded as a 9-byte double; for example, Integer 3
			// becomes 0xcb plus 8 bytes. Entries come out in HashMap order, not in the input map's
			// order.
			Map<String, Object> clean = new HashMap<String, Object>();
			Set<String> keys = map.keySet();

			for (String key : keys) {
				Object value = map.get(key);
				if (value instanceof String) {
					String s = value.toString();
					clean.put(key, s);
				} else if (value instanceof Number) {
					Number d = (Number) value;
					clean.put(key, d.doubleValue());
				}
			}

			writeMapHeader(clean.size());
			Set<Map.Entry<String, Object>> entries = clean.entrySet();
			for (Map.Entry<String, Object> entry : entries) {
				String name = entry.getKey();
				writeString(name);
				Object value = entry.getValue();
				if (value instanceof Number) {
					Number d = (Number) value;
					writeDouble(d.doubleValue());
				} else if (value instanceof String) {
					String s = value.toString();
					writeString(s);
				}
			}
		} else {
			return writeNil();
		}
		return this;
	}

	public MsgPackWriter writePackable(Packable packable) throws IOException {
		if (packable == null) {
			return writeNil();
		}
		// The packable writes its own fields through this writer, and nothing is added around
		// them.
		packable.writeTo(this);
		return this;
	}
	
	public MsgPackWriter writeString(String v) throws IOException {
		// A null string is written as the empty string (the single byte 0xa0), never as nil.
		if (v == null) {
			return writeStringData("");
		} else {
			return writeStringData(v);
		}
	}

	public MsgPackWriter writeArrayHeader(int size) throws IOException {
		// Fix-array for 0 to 15 elements is one byte; for example, size 3 gives 0x93. Larger
		// counts use a 16-bit or 32-bit big-endian count.
		if (size < 16) {
			out.write(0x90 | (byte) size);
		} else if (size < 65536) {
			buffer[0] = (byte) 0xdc;
			buffer[1] = (byte) (size >> 8);
			buffer[2] = (byte) (size >> 0);
			out.write(buffer, 0, 3);
		} else {
			buffer[0] = (byte) 0xdd;
			buffer[1] = (byte) (size >> 24);
			buffer[2] = (byte) (size >> 16);
			buffer[3] = (byte) (size >> 8);
			buffer[4] = (byte) (size >> 0);
			out.write(buffer, 0, 5);
		}
		return this;
	}
	/**
	 * Header length for a count is 1 byte below 16, 3 bytes below 65536, and 5 bytes otherwise,
	 * matching writeArrayHeader and writeMapHeader.
	 */
	public static int sizeOfUnsignedInt(int v) {
		int size;
		if (v < 16) {
			size = 1;
		} else if (v < 65536) {
			size = 1 + 2;
		} else {
			size = 1 + 4;
		}
		return size;
	}

	public MsgPackWriter writeDoubleValue(double v) throws IOException {
		buffer[0] = (byte) 0xcb;

		long bits = Double.doubleToRawLongBits(v);
		buffer[1] = (byte) (bits >> 56);
		buffer[2] = (byte) (bits >> 48);
		buffer[3] = (byte) (bits >> 40);
		buffer[4] = (byte) (bits >> 32);
		buffer[5] = (byte) (bits >> 24);
		buffer[6] = (byte) (bits >> 16);
		buffer[7] = (byte) (bits >> 8);
		buffer[8] = (byte) (bits >> 0);
		out.write(buffer, 0, 9);
		return this;
	}

	public MsgPackWriter writeFalse() throws IOException {
		out.write(0xc2);
		return this;
	}

	public MsgPackWriter writeFloatValue(float v) throws IOException {
		buffer[0] = (byte) 0xca;

		int bits = Float.floatToRawIntBits(v);
		buffer[1] = (byte) (bits >> 24);
		buffer[2] = (byte) (bits >> 16);
		buffer[3] = (byte) (bits >> 8);
		buffer[4] = (byte) (bits >> 0);
		out.write(buffer, 0, 5);
		return this;
	}

	public MsgPackWriter writeSignedInt(int v) throws IOException {
		// Values below -32 need an explicit signed form sized by range: int8 down to -128, int16
		// down to -32768, and int32 below that. For example, -100 is not below -128, so it becomes
		// 0xd0 0x9c.
		if (v < -(1 << 5)) {
			if (v < -(1 << 15)) {
				buffer[0] = (byte) 0xd2;
				buffer[1] = (byte) (v >> 24);
				buffer[2] = (byte) (v >> 16);
				buffer[3] = (byte) (v >> 8);
				buffer[4] = (byte) (v >> 0);
				out.write(buffer, 0, 5);
			} else if (v < -(1 << 7)) {
				buffer[0] = (byte) 0xd1;
				buffer[1] = (byte) (v >> 8);
				buffer[2] = (byte) (v >> 0);
				out.write(buffer, 0, 3);
			} else {
				buffer[0] = (byte) 0xd0;
				buffer[1] = (byte) (v);
				out.write(buffer, 0, 2);
			}
		} else if (v < (1 << 7)) {
			// -32 to 127 fit in one byte as a positive or negative fixint; for example, -5 is
			// written as 0xfb and 100 as 0x64.
			out.write((byte) v);
		} else {
			// 128 and above use unsigned forms: 200 gives 0xcc 0xc8, 1000 gives 0xcd 0x03 0xe8,
			// and 65536 and up take 0xce plus 4 bytes.
			if (v < (1 << 8)) {
				buffer[0] = (byte) 0xcc;
				buffer[1] = (byte) v;
				out.write(buffer, 0, 2);
			} else if (v < (1 << 16)) {
				buffer[0] = (byte) 0xcd;
				buffer[1] = (byte) (v >> 8);
				buffer[2] = (byte) (v >> 0);
				out.write(buffer, 0, 3);
			} else {
				buffer[0] = (byte) 0xce;
				buffer[1] = (byte) (v >> 24);
				buffer[2] = (byte) (v >> 16);
				buffer[3] = (byte) (v >> 8);
				buffer[4] = (byte) (v >> 0);
				out.write(buffer, 0, 5);
			}
		}
		return this;
	}
	
	public MsgPackWriter writeSignedLong(long v) throws IOException {
		// Same range ladder as writeSignedInt, extended with int64 (0xd3) below -2^31 and uint64
		// (0xcf) from 2^32 upward.
		if (v < -(1 << 5)) {
			if (v < -(1 << 15)) {
				if (v < -(1L << 31)) {
					buffer[0] = (byte) 0xd3;
					buffer[1] = (byte) (v >> 56);
					buffer[2] = (byte) (v >> 48);
					buffer[3] = (byte) (v >> 40);
					buffer[4] = (byte) (v >> 32);
					buffer[5] = (byte) (v >> 24);
					buffer[6] = (byte) (v >> 16);
					buffer[7] = (byte) (v >> 8);
					buffer[8] = (byte) (v >> 0);
					out.write(buffer, 0, 9);
				} else {
					buffer[0] = (byte) 0xd2;
					buffer[1] = (byte) (v >> 24);
					buffer[2] = (byte) (v >> 16);
					buffer[3] = (byte) (v >> 8);
					buffer[4] = (byte) (v >> 0);
					out.write(buffer, 0, 5);
				}
			} else if (v < -(1 << 7)) {
				buffer[0] = (byte) 0xd1;
				buffer[1] = (byte) (v >> 8);
				buffer[2] = (byte) (v >> 0);
				out.write(buffer, 0, 3);
			} else {
				buffer[0] = (byte) 0xd0;
				buffer[1] = (byte) (v);
				out.write(buffer, 0, 2);
			}
		} else if (v < (1 << 7)) {
			out.write((byte) v);
		} else {
			if (v < (1 << 16)) {
				if (v < (1 << 8)) {
					buffer[0] = (byte) 0xcc;
					buffer[1] = (byte) v;
					out.write(buffer, 0, 2);
				} else {
					buffer[0] = (byte) 0xcd;
					// The masks keep only the low bytes, so for these in-range values the result
					// equals a plain shift.
					buffer[1] = (byte) ((0xff00 & v) >> 8);
					buffer[2] = (byte) ((0xffL & v) >> 0);
					out.write(buffer, 0, 3);
				}
			} else {
				if (v < 1L << 32) {
					buffer[0] = (byte) 0xce;
					buffer[1] = (byte) ((0xff000000L & v) >> 24);
					buffer[2] = (byte) ((0xff0000L & v) >> 16);
					buffer[3] = (byte) ((0xff00L & v) >> 8);
					buffer[4] = (byte) ((0xffL & v) >> 0);
					out.write(buffer, 0, 5);
				} else {
					buffer[0] = (byte) 0xcf;
					buffer[1] = (byte) (v >> 56);
					buffer[2] = (byte) (v >> 48);
					buffer[3] = (byte) (v >> 40);
					buffer[4] = (byte) (v >> 32);
					buffer[5] = (byte) (v >> 24);
					buffer[6] = (byte) (v >> 16);
					buffer[7] = (byte) (v >> 8);
					buffer[8] = (byte) (v >> 0);
					out.write(buffer, 0, 9);
				}
			}
		}
		
		return this;
	}
	/**
	 * Mirrors writeSignedLong branch for branch, so the size matches the bytes written; for
	 * example, -100 gives 2, 300 gives 3 and 1L << 40 gives 9.
	 */
	public static int sizeOfLong(long v) {
		int size;
		if (v < -(1 << 5) ){
			if (v < -(1 << 15)) {
				if (v < -(1L << 31)) {
					size = 1 + 8;
				} else {
					size = 1 + 4;
				}
			} else {
				if (v < -(1 << 7)) {
					size = 1 + 2;
				} else {
					size = 1 + 1;
				}
			}
		} else if (v < (1 << 7)) {
			size = 1;
		} else {
			if (v < (1 << 16)) {
				if (v < (1 << 8)) {
					size = 1 + 1;
				} else {
					size = 1 + 2;
				}
			} else {
				if (v < 1L << 32) {
					size = 1 + 4;
				} else {
					size = 1 + 8;
				}
			}
		}
		return size;
	}

	public MsgPackWriter writeMapHeader(int size) throws IOException {
		// Fix-map for 0 to 15 pairs is 0x80|size; for example, 2 pairs give 0x82. Larger counts
		// use 0xde with 16 bits or 0xdf with 32 bits, and the caller must then write exactly size
		// key/value pairs.
		if (size < 16) {
			out.write(0x80 | (byte) size);
		} else if (size < 65536) {
			buffer[0] = (byte) 0xde;
			buffer[1] = (byte) (size >> 8);
			buffer[2] = (byte) (size >> 0);
			out.write(buffer, 0, 3);
		} else {
			buffer[0] = (byte) 0xdf;
			buffer[1] = (byte) (size >> 24);
			buffer[2] = (byte) (size >> 16);
			buffer[3] = (byte) (size >> 8);
			buffer[4] = (byte) (size >> 0);
			out.write(buffer, 0, 5);
		}
		return this;
	}

	public MsgPackWriter writeNil() throws IOException {
		out.write(0xc0);
		return this;
	}

	public MsgPackWriter writeStringHeader(int length) throws IOException {
		// Up to 31 bytes, the length is packed into the marker (5 gives 0xa5); the 0xda and 0xdb
		// forms carry a 16-bit or 32-bit big-endian length.
		if (length < 32) {
			out.write(0xa0 | (byte) length);
		} else if (length < 65536) {
			buffer[0] = (byte) 0xda;
			buffer[1] = (byte) (length >> 8);
			buffer[2] = (byte) (length >> 0);
			out.write(buffer, 0, 3);
		} else {
			buffer[0] = (byte) 0xdb;
			buffer[1] = (byte) (length >> 24);
			buffer[2] = (byte) (length >> 16);
			buffer[3] = (byte) (length >> 8);
			buffer[4] = (byte) (length >> 0);
			out.write(buffer, 0, 5);
		}
		return this;
	}

	public MsgPackWriter writeRaw(byte[] bytes) throws IOException {
		out.write(bytes);
		return this;
	}

	public MsgPackWriter writeStringData(String v) throws IOException {
		// The header counts UTF-8 bytes, not chars, so any non-ASCII character takes more than one
		// byte of the length.
		byte[] bytes = v.getBytes("UTF-8");
		writeStringHeader(bytes.length);
		return writeRaw(bytes);
	}

	public static int sizeOfString(String v) {
		int size;
		try {
			byte[] bytes = v.getBytes("UTF-8");
			// The 32-byte threshold is checked here because sizeOfUnsignedInt switches at 16. For
			// example, "hello" takes 1 + 5 = 6 bytes and a 40-byte string takes 3 + 40 = 43.
			size = bytes.length < 32 ? 1 : sizeOfUnsignedInt(bytes.length);
			size += bytes.length;
		} catch (Exception e) {
			// An encoding failure is reported as size 0 rather than thrown.
			size = 0;
		}
		return size;
	}

	public MsgPackWriter writeTrue() throws IOException {
		out.write(0xc3);
		return this;
	}
}
