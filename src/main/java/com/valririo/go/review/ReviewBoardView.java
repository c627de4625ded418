package com.valririo.go.review;

import android.app.Activity;

import com.valririo.go.GameBoard;

/** Compile-level only until issue "board". */
public class ReviewBoardView extends GameBoard {
	public ReviewBoardView(Activity activity, boolean showTitle) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void hideNewButton() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
