package com.valririo.go.network.kgs;

/** Logs in to KGS. Compile-level only until issue "kgs". */
public class KgsLoginTask extends KgsSession {
	public KgsLoginTask(String name, String password) {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}

	public void login() {
		throw new UnsupportedOperationException("GAPS.md section 6");
	}
}
