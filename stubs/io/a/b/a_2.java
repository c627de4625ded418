package io.a.b;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;

/**
 * Stand-in for the network library's string codec: each string is a short length, then its UTF-8
 * bytes.
 */
public class a_2 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static ByteBuf a(String... strings) {
		ByteBuf buf = Unpooled.buffer();
		for (String s : strings) {
			byte[] bytes = (s == null ? "" : s).getBytes(UTF8);
			buf.writeShort(bytes.length);
			buf.writeBytes(bytes);
		}
		return buf;
	}

	public static String a(ByteBuf buf, int length) {
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		return new String(bytes, UTF8);
	}
}
