package io.a.a.c;

import java.io.Serializable;

/**
 * Stand-in for the network library's session event, which is also its message on the wire: a type
 * and a payload. b() returns the payload (a GameData, a login answer, or a ByteBuf of raw bytes).
 */
public class a_2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int LOGIN = 1, LOGIN_OK = 2, LOGIN_FAIL = 3, ROOM_JOIN = 4, DATA = 5, EVENT = 6;
	public final int type;
	private final Object payload;

	public a_2(int type, Object payload) {
		this.type = type;
		this.payload = payload;
	}

	public Object b() {
		return payload;
	}

	@Override
	public String toString() {
		return "event " + type + ": " + payload;
	}
}
