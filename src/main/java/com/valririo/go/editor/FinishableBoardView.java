package com.valririo.go.editor;

import android.app.Activity;

import com.valririo.go.play.PlayBoardView;

/** A challenge exercise. Compile-level only until issue "play". */
public class FinishableBoardView extends PlayBoardView {
	public FinishableBoardView(Activity activity) {
		super(activity);
	}

	public void setGameFinishListener(GameFinishListener listener) {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
