/*
 * Recursive MsgPack decoder over an in-memory byte array. read takes one type byte and checks the
 * fixed ranges first, then the explicit type codes. Maps and arrays call read once per element, so
 * values nest to any depth. The static readMap casts the top value, so a top value that is not a
 * map throws ClassCastException.
 */
package com.nd.dianjin.other;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取MsgPackWriter写出的数据: 整数为Long, 浮点为Double, raw为String
 */
public class MsgPackReader {

	private final DataInputStream in;

	public MsgPackReader(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> readMap(byte[] data) throws IOException {
		return (Map<String, Object>) new MsgPackReader(data).read();
	}

	public Object read() throws IOException {
		int b = in.readUnsignedByte();
		// Covers positive fixints 0x00 to 0x7f and negative fixints 0xe0 to 0xff. The byte cast
		// sign-extends, so 0xff becomes -1.
		if (b <= 0x7f || b >= 0xe0) {
			return (long) (byte) b;
		} else if (b <= 0x8f) {
			return readMap(b & 0x0f);
		} else if (b <= 0x9f) {
			return readArray(b & 0x0f);
		} else if (b <= 0xbf) {
			// A fixraw length is the low five bits: 0xa5 is a five-byte string.
			return readString(b & 0x1f);
		}
		switch (b) {
		case 0xc0:
			return null;
		case 0xc2:
			return false;
		case 0xc3:
			return true;
		case 0xca:
			return (double) in.readFloat();
		case 0xcb:
			return in.readDouble();
		case 0xcc:
			return (long) in.readUnsignedByte();
		case 0xcd:
			return (long) in.readUnsignedShort();
		case 0xce:
			// Masking keeps uint32 values above 2^31 positive.
			return in.readInt() & 0xffffffffL;
		case 0xcf:
		case 0xd3:
			// Both codes are read as a signed long, so uint64 values above Long.MAX_VALUE come out
			// negative.
			return in.readLong();
		case 0xd0:
			return (long) in.readByte();
		case 0xd1:
			return (long) in.readShort();
		case 0xd2:
			return (long) in.readInt();
		case 0xda:
			return readString(in.readUnsignedShort());
		case 0xdb:
			return readString(in.readInt());
		case 0xdc:
			return readArray(in.readUnsignedShort());
		case 0xdd:
			return readArray(in.readInt());
		case 0xde:
			return readMap(in.readUnsignedShort());
		case 0xdf:
			return readMap(in.readInt());
		default:
			// Any unlisted code, such as 0xc1, ends the read with an IOException.
			throw new IOException("unknown msgpack type " + b);
		}
	}

	private Map<String, Object> readMap(int size) throws IOException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < size; i++) {
			// The key is read before its value, matching stream order. String.valueOf turns a key
			// of 1 into "1" and a nil key into "null".
			map.put(String.valueOf(read()), read());
		}
		return map;
	}

	private List<Object> readArray(int size) throws IOException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < size; i++) {
			list.add(read());
		}
		return list;
	}

	private String readString(int length) throws IOException {
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
