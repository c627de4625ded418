package com.valririo.go;

import android.app.Activity;

/**
 * Holds the Bluetooth board picked in BTBoardConnectActivity (its "BtBoardName" result). Creating it
 * reconnects to the named board in the background; release lets the board and the service go.
 */
public class BoardInterface {
	private final Activity activity;

	public BoardInterface(Activity activity, String boardName) {
		this.activity = activity;
		BTBoardConnectActivity.startScan(activity, boardName);
	}

	public void release() {
		BTBoardConnectActivity.unbindUblService(activity);
	}
}
