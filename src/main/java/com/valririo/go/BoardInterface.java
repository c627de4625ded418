package com.valririo.go;

/** Holds the Bluetooth board picked in BTBoardConnectActivity. Compile-level only until issue "bluetooth". */
public class BoardInterface {
	public void release() {
		throw new UnsupportedOperationException("GAPS.md section 7");
	}
}
