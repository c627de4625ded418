/*
 * Reuses the Chinese chess settings and moves, but reset leaves the move list untouched.
 */
package com.valririo.network.common;

public class InterChessGameInfo extends ChineseChessGameInfo {
	private static final long serialVersionUID = -3048114431583900184L;
	
	public void reset() {
	}
	
	public boolean equals(Object o) {
		return (o instanceof InterChessGameInfo)?super.equals(o):false;
	}
}
