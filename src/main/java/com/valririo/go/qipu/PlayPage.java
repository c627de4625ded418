/*
 * Lists every record under the record folder, flattened and sorted, and returns the tapped one
 * with the mode fixed at construction.
 */
package com.valririo.go.qipu;

import com.valririo.go.R;

import java.io.File;

/** Picks a record to play in the given GoPlayerActivity mode (5 against the computer, 3 puzzle). */
public class PlayPage extends QipuPage {
	private final int mode;

	public PlayPage(OpenQipuActivity activity, int mode) {
		super(activity);
		this.mode = mode;
		setupList(R.string.qipu_play);
		setFiles(records());
	}

	@Override
	protected void onPick(File file) {
		returnRecord(file, mode);
	}
}
