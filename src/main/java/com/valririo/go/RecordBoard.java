/*
 * Adds first, previous, next and last buttons, all going through onStep with ±Integer.MAX_VALUE
 * for the two ends, then loads the record once the title and buttons exist. onStep moves the
 * game's current position with goTo and refreshes only when the move number actually changed.
 */
package com.valririo.go;

import android.app.Activity;
import android.view.View;

/** A board that shows the record at the intent's "path" and steps through its main line (tap, fling, buttons). */
public class RecordBoard extends GameBoard {
	public RecordBoard(Activity activity) {
		super(activity);
		setTitle(activity.getIntent().getStringExtra("title"));
		addButton(R.string.board_first, stepper(-Integer.MAX_VALUE));
		addButton(R.string.board_prev, stepper(-1));
		addButton(R.string.board_next, stepper(1));
		addButton(R.string.board_last, stepper(Integer.MAX_VALUE));
		loadRecord(getRecordPath());
	}

	private View.OnClickListener stepper(final int delta) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStep(delta);
			}
		};
	}

	/** A tap shows the next move. */
	@Override
	protected void onBoardTap(int x, int y) {
		onStep(1);
	}

	@Override
	protected void onStep(int delta) {
		int n = game.getMoveNumber();
		// n + Integer.MAX_VALUE overflows to a negative number whenever n > 0, so that case is
		// sent to the end instead; for example, n = 3 with "last" gives MAX_VALUE, which goTo
		// clamps to the end.
		game.goTo(delta > 0 && n + delta < 0 ? Integer.MAX_VALUE : n + delta);
		// At either end the move number doesn't change, so taps and flings there redraw nothing.
		if (game.getMoveNumber() != n)
			game.refresh();
	}
}
