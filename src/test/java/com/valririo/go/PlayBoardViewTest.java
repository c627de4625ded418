/*
 * Plays whole games against the computer engine on 5x5 boards through GoPlayerActivity. It checks
 * undo, passing to a scored end, resignation, record-load failure messages, and how a finished
 * challenge exercise unlocks the next one. ChallengeSettings is one shared instance, so setUp
 * rewrites size, komi, level and handicap before each test, and each test sets which colour the
 * engine plays. Every action is followed by settle, which keeps running the main looper while the
 * engine is thinking, so the asserts see the board after the engine's answer.
 */
package com.valririo.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.valririo.go.play.PlayBoardView;
import com.valririo.go.prefs.PreferenceStore;
import com.valririo.go.qipu.ChallengeExerciseListActivity;

import net.sf.gogui.go.Komi;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** Games against GNU Go (the engine stand-in) on 5x5 boards. */
@RunWith(RobolectricTestRunner.class)
public class PlayBoardViewTest {
	// Black walls on the B and D columns: white has nothing and resigns.
	static final String WON = "(;SZ[5]AB[ba][bb][bc][bd][be][da][db][dc][dd][de]PL[B])";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The one settings object shared by every activity these tests open.
	 */
	private final ChallengeSettings settings = ChallengeSettings.getInstance();

	@Before
	public void setUp() {
		settings.boardSize = 5;
		settings.komi = new Komi(0.5);
		settings.level = 1;
		settings.handicap = 0;
	}

	/** Runs the UI thread until the engine has answered (bounded). */
	private static GameBoard settle(GoPlayerActivity a) throws InterruptedException {
		PlayBoardView b = (PlayBoardView) a.board;
		// Sets a wall-clock deadline of 20 s. The sleep gives the engine real time to work between
		// looper runs.
		long end = System.currentTimeMillis() + 20000;
		do {
			ShadowLooper.idleMainLooper();
			// When isThinking is false, no engine move is pending and the board can be checked.
			if (!b.isThinking())
				return b;
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("engine did not answer");
	}

	private static GoPlayerActivity open(Intent intent) throws InterruptedException {
		GoPlayerActivity a = Robolectric.buildActivity(GoPlayerActivity.class, intent).setup().get();
		// settle runs before the view is sized, so an engine opening move has already been played
		// when open returns.
		GameBoard b = settle(a);
		b.boardView.layout(0, 0, 50, 50); // 10 px a point
		b.boardView.surfaceChanged(b.boardView.getHolder(), 0, 50, 50);
		return a;
	}

	private static void tap(GoPlayerActivity a, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		a.board.boardView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * 10 + 5, y * 10 + 5, 0));
		a.board.boardView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x * 10 + 5, y * 10 + 5, 0));
		settle(a);
	}

	private static void menu(GoPlayerActivity a, int id) throws InterruptedException {
		// Each menu call asserts true, which checks that the activity handled the item id.
		assertTrue(a.onContextItemSelected(new RoboMenuItem(id)));
		settle(a);
	}

	private static String status(GoPlayerActivity a) {
		return a.board.statusView.getText().toString();
	}

	@Test
	public void gameWithUndoAndPassesIsScoredByEngine() throws Exception {
		settings.computerBlack = true;
		settings.computerWhite = false;
		GoPlayerActivity a = open(new Intent().putExtra("mode", 8));
		GoGame g = a.board.game;
		assertEquals(5, g.getSize());
		assertEquals(1, g.getMoveNumber()); // the engine opened as black
		int[] first = g.getPosition().move;
		// Picks column 4 if the engine opened in column 0, else column 0, so (x, 0) never falls on
		// the engine's stone.
		int x = first[0] == 0 ? 4 : 0;
		tap(a, x, 0);
		assertEquals(GoGame.WHITE, g.getStone(x, 0));
		// The user's move is move 2 and the engine's answer is move 3, which leaves white, the
		// user, to move.
		assertEquals(3, g.getMoveNumber());
		assertEquals(GoGame.WHITE, g.getToMove());
		menu(a, R.id.play_undo); // the user's move and its answer
		// Undo took back two moves, going from 3 to 1.
		assertEquals(1, g.getMoveNumber());
		assertEquals(GoGame.EMPTY, g.getStone(x, 0));
		// The engine answers each pass. The loop stops once the status names a winner, after at
		// most twelve passes.
		for (int i = 0; i < 12 && !status(a).contains("wins"); i++)
			menu(a, R.id.play_pass);
		// Black is the engine here, so its win shows as B+ followed by a number.
		assertTrue(status(a), status(a).matches("Black wins \\(B\\+[0-9.]+\\)"));
		assertNull(g.getPosition().move); // ended by the engine's pass
		int moves = g.getMoveNumber();
		tap(a, x, 0); // over: taps play nothing
		assertEquals(moves, g.getMoveNumber());
	}

	@Test
	public void resignEndsGame() throws Exception {
		GoPlayerActivity a = open(new Intent().putExtra("mode", 5));
		tap(a, 2, 2);
		// The user's tap and the engine's reply make two moves.
		assertEquals(2, a.board.game.getMoveNumber());
		menu(a, R.id.play_resign);
		// The user played black and resigned, so white is named the winner.
		assertEquals("White wins by resignation", status(a));
		// Undo after the end leaves the move count at 2.
		menu(a, R.id.play_undo);
		assertEquals(2, a.board.game.getMoveNumber());
		// An item id the menu handler does not take returns false.
		assertFalse(a.onContextItemSelected(new RoboMenuItem(R.id.board_view)));
	}

	@Test
	public void unreadableRecordIsToldOnceTheScreenIsUp() throws Exception {
		// The empty file cannot be read as a record, so the failure message is on the status line
		// once the surface exists.
		String path = tmp.newFile().getPath(); // empty: no record
		GoPlayerActivity record = Robolectric.buildActivity(GoPlayerActivity.class,
				new Intent().putExtra("mode", 9).putExtra("path", path)).setup().get();
		record.board.boardView.surfaceChanged(record.board.boardView.getHolder(), 0, 50, 50);
		String fail = record.getString(R.string.download_qipu_fail);
		assertEquals(fail, status(record));
		settings.computerBlack = true; // the engine's first move leaves the message too
		settings.computerWhite = false;
		GoPlayerActivity a = open(new Intent().putExtra("mode", 5).putExtra("path", path));
		assertEquals(1, a.board.game.getMoveNumber());
		// The failure text stays after the engine's opening move. Once the user touches the board
		// and plays, the status shows the move count instead.
		assertEquals(fail, status(a));
		long t = SystemClock.uptimeMillis();
		a.board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)); // the user acts
		tap(a, 0, 0);
		assertEquals(3, a.board.game.getMoveNumber());
		// Moves 2 and 3 are the user's tap and the engine's answer.
		assertTrue(status(a), status(a).startsWith("Move 3 of 3"));
	}

	/**
	 * Plays exercise 0 of a challenge list (progress key `level`) to its end (won: the user passes
	 * and white resigns; else the user resigns); true if exercise 1 is then open.
	 */
	private boolean exercise(boolean win, String level) throws Exception {
		// Writes two exercise files with the same won position, so that a row 1 exists to be
		// unlocked.
		File dir = tmp.newFolder();
		for (String name : new String[] {"1.sgf", "2.sgf"})
			Files.write(new File(dir, name).toPath(), WON.getBytes("UTF-8"));
		Intent start = new Intent().putExtra("challenge_level", level).putExtra("extract_dir", dir.getPath());
		ChallengeExerciseListActivity list = Robolectric.buildActivity(ChallengeExerciseListActivity.class, start).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Clicking row 0's file name starts the player for a result. The test takes that intent
		// from the list activity and opens it by hand.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.file_name).performClick();
		Intent play = shadowOf(list).getNextStartedActivityForResult().intent;
		GoPlayerActivity a = open(play);
		// A black stone at (1,0) shows that the WON position was loaded.
		assertEquals(GoGame.BLACK, a.board.game.getStone(1, 0));
		menu(a, win ? R.id.play_pass : R.id.play_resign);
		assertEquals((win ? "Black" : "White") + " wins by resignation", status(a));
		// The player's result code is handed back to the list as if the player had returned, and
		// the list then updates the progress stored under the level key.
		shadowOf(list).receiveResult(play, shadowOf(a).getResultCode(), null);
		// A stored 0 means exercise 0 was won. -1 is the default, so a lost game reads -1 whether
		// it stored anything or not.
		assertEquals(win ? 0 : -1, PreferenceStore.getInstance().prefs.getInt(level, -1));
		// Row 1 is fetched again after the result, so its enabled state reflects the new progress.
		return rows.getAdapter().getView(1, null, rows).findViewById(R.id.file_name).isEnabled();
	}

	@Test
	public void wonExerciseUnlocksNext() throws Exception {
		assertTrue(exercise(true, "play_won"));
	}

	@Test
	public void lostExerciseUnlocksNothing() throws Exception {
		assertFalse(exercise(false, "play_lost"));
	}
}
