/*
 * Sets up a two-player game on one device. The board is reset with black to move, pass and undo
 * buttons act on the game, and each accepted tap is played for whoever is to move.
 */
package com.valririo.go.network.kgs;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.valririo.go.ChallengeSettings;
import com.valririo.go.GameBoard;
import com.valririo.go.GoGame;
import com.valririo.go.R;

/** A local game: two players take turns on this board (tap to play), with pass and undo; a size of 0 takes the settings' board size. */
public class LocalPlayView extends GameBoard {
	public LocalPlayView(Activity activity, AttributeSet attrs, int size) {
		super(activity, attrs);
		// A size of 0 or less takes the ChallengeSettings size, e.g. 0 with a settings size of 9
		// gives a 9x9 board.
		game.reset(size > 0 ? size : ChallengeSettings.getInstance().boardSize, GoGame.BLACK);
		addButton(R.string.local_pass, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game.pass();
				game.refresh();
			}
		});
		addButton(R.string.local_undo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game.undo();
				game.refresh();
			}
		});
		game.refresh();
	}

	@Override
	protected void onBoardTap(int x, int y) {
		// A tap that play() refuses leaves the board untouched and skips the redraw.
		if (game.play(x, y)) {
			game.refresh();
		}
	}
}
