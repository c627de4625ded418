/*
 * A RecordBoard with the two-argument constructor the record screen calls; all stepping comes from
 * RecordBoard.
 */
package com.valririo.go.qipu;

import android.app.Activity;

import com.valririo.go.RecordBoard;

/** A game record (modes 4, 6, 7 of GoPlayerActivity), stepped through. */
public class QipuBoardView extends RecordBoard {
	public QipuBoardView(Activity activity, int mode) {
		super(activity);
	}
}
