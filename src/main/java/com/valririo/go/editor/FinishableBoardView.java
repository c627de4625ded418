/*
 * Reports a finished game against the computer to a listener, and only when the user won; with no
 * listener set, the win goes unheard.
 */
package com.valririo.go.editor;

import android.app.Activity;

import com.valririo.go.play.PlayBoardView;

/** A challenge exercise: a game against the computer whose listener hears when the user wins it. */
public class FinishableBoardView extends PlayBoardView {
	private GameFinishListener listener;

	public FinishableBoardView(Activity activity) {
		super(activity);
	}

	public void setGameFinishListener(GameFinishListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onGameEnd(boolean userWon) {
		// end() passes false for a loss, a draw or any game whose loser is not the computer, so
		// the listener hears nothing in those cases.
		if (userWon && listener != null)
			listener.onGameFinish();
	}
}
