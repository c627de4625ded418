package com.valririo.go.network.kgs;

import android.app.Activity;

import com.valririo.go.GameBoard;

/** A KGS game. Compile-level only until issue "kgs". */
public class KgsPlayView extends GameBoard {
	public KgsPlayView(Activity activity, int gameId) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 6");
	}
}
