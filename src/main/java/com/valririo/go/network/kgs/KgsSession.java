package com.valririo.go.network.kgs;

/** A session with the KGS server. Compile-level only until issue "kgs". */
public class KgsSession {
	public static KgsSession current;
	public boolean closed;

	public void close() {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}

	public void loadArchiveNews() {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}

	public void loadPuzzleNews() {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}
}
