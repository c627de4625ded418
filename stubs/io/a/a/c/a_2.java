package io.a.a.c;

/** Stand-in for the network library's session event. Compile-level only until issue "server". */
public class a_2 {
	public Object b() {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}
}
