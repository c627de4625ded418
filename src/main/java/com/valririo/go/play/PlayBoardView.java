package com.valririo.go.play;

import android.app.Activity;

import com.valririo.go.GameBoard;

/** A game against the computer. Compile-level only until issue "play". */
public class PlayBoardView extends GameBoard {
	public interface GameFinishListener {
		void onGameFinish();
	}

	public PlayBoardView(Activity activity) {
		super(activity);
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
