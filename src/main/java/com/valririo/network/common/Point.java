/*
 * A serializable board coordinate with value equality, used as a move payload.
 */
package com.valririo.network.common;

import java.io.Serializable;

/** A board point; moves are compared by value. */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() {
		// Matches equals, since equal points always give equal hashes; for example, (3,4) hashes
		// to 3*31+4 = 97.
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
