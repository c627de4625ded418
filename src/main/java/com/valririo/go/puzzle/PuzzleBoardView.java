/*
 * Plays a puzzle by walking the record tree with cursor. A tap is played on the board first, then
 * compared with cursor's first child. On a match, cursor moves there and the record's own reply is
 * played. On a mismatch, the point is marked, the board is locked, and takeBack runs one second
 * later. takeBack reloads the record and replays up to the move before the wrong one, which leaves
 * cursor where it was.
 */
package com.valririo.go.puzzle;

import android.app.Activity;

import com.valririo.go.GameBoard;
import com.valririo.go.R;
import com.valririo.go.Sgf;

/**
 * A problem from the record: the user's move must be the move of the record's main line (its first
 * variation; the others are wrong tries), which the record then answers; a wrong move is marked, then
 * taken back.
 */
public class PuzzleBoardView extends GameBoard {
	/**
	 * The node last reached in the record; its children are the moves that may come next. It is
	 * null when loadRecord gave nothing, and then every tap is ignored.
	 */
	private Sgf.Node cursor;
	private boolean solved;
	private final Runnable takeBack = new Runnable() {
		@Override
		public void run() {
			controller.mark = null;
			controller.locked = false;
			int n = game.getMoveNumber() - 1; // back before the wrong move, the record's line as loaded
			game.load(game.getRecord());
			game.goTo(n);
			game.refresh();
		}
	};

	public PuzzleBoardView(Activity activity) {
		super(activity);
		setTitle(activity.getIntent().getStringExtra("title"));
		cursor = loadRecord(getRecordPath());
	}

	@Override
	protected void onBoardTap(int x, int y) {
		// Taps are ignored while a wrong move waits to be taken back and after the last node has
		// been reached.
		if (cursor == null || solved || controller.locked)
			return;
		// The color is read before play so that it is the color of the stone this tap places.
		int color = game.getToMove();
		if (!game.play(x, y))
			return;
		Sgf.Node match = cursor.children.isEmpty() ? null : cursor.children.get(0);
		int[] p = match == null ? null : Sgf.point(match.move(), game.getSize());
		// Every failed check counts as a wrong move: no move is expected, Sgf.point can't read the
		// expected move, the color differs, or the point differs.
		if (p == null || match.moveColor() != color || p[0] != x || p[1] != y) {
			controller.mark = new int[] {x, y};
			controller.locked = true;
			game.refresh();
			setStatus(getResources().getString(R.string.board_wrong));
			handler.postDelayed(takeBack, 1000);
			return;
		}
		cursor = match;
		// cursor passes to the reply only if playNode accepts it; otherwise the user moves on from
		// the matched node.
		if (!cursor.children.isEmpty() && game.playNode(cursor.children.get(0)))
			cursor = cursor.children.get(0);
		game.refresh();
		// The puzzle is solved as soon as no further move is expected, whether that happens after
		// the user's move or after the reply.
		if (cursor.children.isEmpty()) {
			solved = true;
			setStatus(getResources().getString(R.string.board_right));
		}
	}

	/** A wrong move still waiting to be taken back is taken back now. */
	@Override
	public void onPause() {
		if (controller.locked)
			takeBack.run();
		super.onPause();
	}
}
