package com.valririo.go;

import android.app.Activity;

/** Holds the Bluetooth board picked in BTBoardConnectActivity. Compile-level only until issue "bluetooth". */
public class BoardInterface {
	public BoardInterface(Activity activity, String boardName) {
		throw new UnsupportedOperationException("GAPS.md section 7");
	}

	public void release() {
		throw new UnsupportedOperationException("GAPS.md section 7");
	}
}
