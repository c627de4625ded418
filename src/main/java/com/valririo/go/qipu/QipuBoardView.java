package com.valririo.go.qipu;

import android.app.Activity;

import com.valririo.go.GameBoard;

/** Compile-level only until issue "board". */
public class QipuBoardView extends GameBoard {
	public QipuBoardView(Activity activity, int mode) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
