/*
 * Drives GoPlayerActivity under Robolectric, with records written to temporary SGF files and the
 * board kind chosen by the mode extra. Each test opens the activity from an intent carrying mode,
 * path, title and hide_new_btn, and gives the board view a size through ready. It then acts with
 * taps, flings, button clicks or activity results and reads the GoGame behind the board. Taps are
 * sent as a down and an up event at the centre of a point, followed by idling the main looper, so
 * posted work has run before the asserts.
 */
package com.valririo.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valririo.go.qipu.OpenQipuActivity;
import com.valririo.go.qipu.QipuBoardView;
import com.valririo.go.review.ReviewBoardView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoPlayerActivityTest {
	// Black takes the two white corner stones with its fifth move.
	static final String GAME = "(;SZ[9];B[ab];W[aa];B[bb];W[ba];B[ca];W[ee])";
	/**
	 * The first variation, cc with the reply dd and then ee, is the record's answer; the second,
	 * gg then hh, is a wrong try.
	 */
	static final String PROBLEM = "(;SZ[9]AB[dc]AW[ec](;B[cc];W[dd];B[ee])(;B[gg];W[hh]))";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String sgf(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the board exists when this
	 * returns.
	 */
	private GoPlayerActivity open(int mode, String path, boolean hideNew) {
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("mode", mode).putExtra("path", path)
				.putExtra("title", "A record").putExtra("hide_new_btn", hideNew);
		return Robolectric.buildActivity(GoPlayerActivity.class, intent).setup().get();
	}

	/** Gives the board a 90 x 90 surface (10 px a point on 9x9) as BoardView's callback would. */
	private static GameBoard ready(GoPlayerActivity a) {
		GameBoard b = a.board;
		b.boardView.layout(0, 0, 90, 90);
		b.boardView.surfaceChanged(b.boardView.getHolder(), 0, 90, 90);
		return b;
	}

	private static void tap(GameBoard b, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Maps a point to its centre on a 10 px grid, so (8, 8) becomes (85, 85).
		float px = x * 10 + 5, py = y * 10 + 5;
		b.boardView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		b.boardView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tutorialStepsThroughRecordWithCaptures() throws Exception {
		GoPlayerActivity a = open(9, sgf(GAME), false);
		GameBoard b = ready(a);
		// Each tap on (8, 8) steps the record one move forward, so five taps stop just after
		// black's fifth move.
		for (int i = 0; i < 5; i++)
			tap(b, 8, 8);
		assertEquals(5, b.game.getMoveNumber());
		assertEquals(GoGame.EMPTY, b.game.getStone(0, 0));
		assertEquals(GoGame.EMPTY, b.game.getStone(1, 0));
		// Black's fifth move, ca at (2,0), filled the last liberty of the white pair at (0,0) and
		// (1,0), so two captures are counted.
		assertEquals(2, b.game.getPosition().capturedByBlack);
		// A rightward fling steps back: the captured stones return.
		long t = SystemClock.uptimeMillis();
		// Called directly on the board with a drag of 70 px to the right and 5 px down over 50 ms.
		b.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 80, 55, 0));
		assertEquals(4, b.game.getMoveNumber());
		assertEquals(GoGame.WHITE, b.game.getStone(0, 0));
		assertEquals(GoGame.WHITE, b.game.getStone(1, 0));
		assertEquals("A record", b.titleView.getText().toString());
		// On this screen the back key finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void qipuButtonsJumpToEndAndStart() throws Exception {
		GameBoard b = ready(open(4, sgf(GAME), false));
		assertTrue(b instanceof QipuBoardView);
		// Button 3 jumps to the end of the six-move record, where W[ee] stands at (4,4). Button 0
		// returns to move 0, where B[ab] at (0,1) is empty again.
		b.buttonBar.getChildAt(3).performClick();
		assertEquals(6, b.game.getMoveNumber());
		assertEquals(GoGame.WHITE, b.game.getStone(4, 4));
		b.buttonBar.getChildAt(0).performClick();
		assertEquals(0, b.game.getMoveNumber());
		assertEquals(GoGame.EMPTY, b.game.getStone(0, 1));
	}

	@Test
	public void reviewNewButtonOpensRecordsAndReloads() throws Exception {
		GoPlayerActivity a = open(1, sgf(GAME), false);
		GameBoard first = a.board;
		assertEquals(View.VISIBLE, first.titleView.getVisibility());
		View newButton = first.buttonBar.getChildAt(4);
		// Button 4 starts the record picker for a result with request code 1. Handing back a path
		// replaces the board with a new one built from that file, here a 13x13 record of one move.
		newButton.performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OpenQipuActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		String other = sgf("(;SZ[13];B[aa])");
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("path", other));
		assertNotSame(first, a.board);
		assertEquals(13, a.board.game.getSize());
		assertEquals(1, a.board.game.getLineLength());

		// With hide_new_btn set to true, the same button is gone from the bar.
		ReviewBoardView hidden = (ReviewBoardView) open(1, sgf(GAME), true).board;
		assertEquals(View.GONE, hidden.buttonBar.getChildAt(4).getVisibility());
	}

	@Test
	public void puzzleAnswersTheMainLineAndTakesBackAWrongVariation() throws Exception {
		GameBoard b = ready(open(3, sgf(PROBLEM), false));
		tap(b, 6, 6); // the record's second variation: a wrong try
		assertEquals(GoGame.BLACK, b.game.getStone(6, 6));
		assertEquals(GoGame.EMPTY, b.game.getStone(7, 7));
		// A wrong try plays the user's stone but not the record's reply at (7,7). The board stays
		// locked while the wrong message shows.
		assertTrue(b.controller.locked);
		assertEquals(b.getResources().getString(R.string.board_wrong), b.statusView.getText().toString());
		// The take-back is posted with a delay. Running the delayed tasks removes the stone,
		// unlocks the board and restores the position text.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(GoGame.EMPTY, b.game.getStone(6, 6));
		assertFalse(b.controller.locked);
		assertEquals(b.getResources().getString(R.string.board_position, 0, 3, 0, 0), b.statusView.getText().toString());
		tap(b, 2, 2);
		// After the right first move, the record's reply dd at (3,3) is played for white without a
		// tap.
		assertEquals(GoGame.WHITE, b.game.getStone(3, 3)); // the record's answer
		tap(b, 4, 4);
		assertEquals(b.getResources().getString(R.string.board_right), b.statusView.getText().toString());
	}

	@Test
	public void surfaceChangedKeepsOrRemakesBitmap() throws Exception {
		GameBoard b = open(4, sgf(GAME), false).board;
		BoardView v = b.boardView;
		// Before any surfaceChanged the controller has no bitmap and is not ready.
		assertFalse(b.controller.isReady());
		v.surfaceChanged(v.getHolder(), 0, 100, 100); // first size
		assertTrue(b.controller.isReady());
		android.graphics.Bitmap bitmap = b.controller.bitmap;
		assertEquals(100, bitmap.getWidth());
		v.surfaceChanged(v.getHolder(), 0, 100, 100); // same size
		// The same size keeps the same bitmap object. A new size recycles the old bitmap and makes
		// a new one matching the new width.
		assertSame(bitmap, b.controller.bitmap);
		v.layout(0, 0, 150, 150);
		v.surfaceChanged(v.getHolder(), 0, 150, 150); // new size
		assertEquals(150, b.controller.bitmap.getWidth());
		assertTrue(bitmap.isRecycled());
		// Destroying the surface clears readiness, and release then sets the bitmap to null.
		v.surfaceDestroyed(v.getHolder());
		assertFalse(b.controller.isReady());
		b.release();
		assertEquals(null, b.controller.bitmap);
	}
}
