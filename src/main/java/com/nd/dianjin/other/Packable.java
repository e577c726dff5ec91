/*
 * Contract for objects that write themselves through a MsgPackWriter.
 */
package com.nd.dianjin.other;

import java.io.IOException;

/**
 * 可写成MsgPack的对象
 */
public interface Packable {

	void writeTo(MsgPackWriter writer) throws IOException;
}
