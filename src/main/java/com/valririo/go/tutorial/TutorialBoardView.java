package com.valririo.go.tutorial;

import android.app.Activity;

import com.valririo.go.GameBoard;

/** Compile-level only until issue "board". */
public class TutorialBoardView extends GameBoard {
	public TutorialBoardView(Activity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
