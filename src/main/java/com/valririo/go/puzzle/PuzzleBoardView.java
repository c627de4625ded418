package com.valririo.go.puzzle;

import android.app.Activity;

import com.valririo.go.GameBoard;

/** Compile-level only until issue "board". */
public class PuzzleBoardView extends GameBoard {
	public PuzzleBoardView(Activity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
