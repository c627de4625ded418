package com.valririo.go.network.kgs;

import android.app.Activity;
import android.util.AttributeSet;

import com.valririo.go.GameBoard;

/** A local game. Compile-level only until issue "kgs". */
public class LocalPlayView extends GameBoard {
	public LocalPlayView(Activity activity, AttributeSet attrs, int size) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 6");
	}
}
