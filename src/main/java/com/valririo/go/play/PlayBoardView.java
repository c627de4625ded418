/*
 * Plays games between the board and a GTP engine that all boards share. Every engine command goes
 * through send() onto the one engine thread, and the answer comes back on the UI thread to an
 * Answer, which moves the game on; thinking blocks user input meanwhile. nextTurn() asks the
 * engine to move whenever the computer's side is to play, passed() counts passes toward scoring,
 * and end() fixes the result. played and passes track the engine's history, so undo and pass
 * counting stay in step with it.
 */
package com.valririo.go.play;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.valririo.go.ChallengeSettings;
import com.valririo.go.GameBoard;
import com.valririo.go.GoGame;
import com.valririo.go.JNIBridge;
import com.valririo.go.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A game against the computer (GNU Go's GTP through JNIBridge) with ChallengeSettings' board size,
 * handicap, komi, rules, level and colours, from the end of the record at "path" when there is one.
 * The user's tap plays; the engine answers off the UI thread. The context menu (the Menu button)
 * passes, takes back the last own move with its answer, or resigns; two passes in a row end the
 * game and the engine's final_score decides it.
 */
public class PlayBoardView extends GameBoard {
	public interface GameFinishListener {
		void onGameFinish();
	}

	/** What the board does with the engine's last answer (ok: "=", text: the rest). */
	private interface Answer {
		void on(boolean ok, String text);
	}

	/**
	 * The letters skip I, so index 8 is J; a vertex is this letter plus the row counted from the
	 * bottom.
	 */
	private static final String COLUMNS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
	/** One engine for every board, its commands in order on one thread. */
	private static final ExecutorService engine = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "gtp");
			// A daemon thread does not keep the process alive; being the only one, it runs
			// commands and the unload check in queue order.
			t.setDaemon(true);
			return t;
		}
	});
	/** Boards still using the engine (UI thread); the last one released unloads it. */
	private static volatile int boards;

	private final ChallengeSettings settings = ChallengeSettings.getInstance();
	/**
	 * Posts engine answers back to the main thread.
	 */
	private final Handler ui = new Handler(Looper.getMainLooper());
	/** Moves played on this board (what undo may take back) and passes in a row. */
	private int played, passes;
	/**
	 * thinking means a command is out for this board; once released is set, answers no longer
	 * reach the board.
	 */
	private boolean thinking, released;
	/** The result once the game is over. */
	private String result;

	public PlayBoardView(Activity activity) {
		super(activity);
		// Counted at once, so a pending unload queued by an earlier board sees this one and keeps
		// the engine.
		boards++;
		setTitle(activity.getIntent().getStringExtra("title"));
		addButton(R.string.play_menu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContextMenu();
			}
		});
		String path = getRecordPath();
		final List<String> setup = new ArrayList<String>();
		// With a loaded record the engine gets its position instead of a handicap: the setup
		// stones first, then the main line moves 1 to n.
		if (path != null && loadRecord(path) != null) {
			// The record's setup stones and main line bring the engine to its last position.
			int size = game.getSize(), n = game.getLineLength();
			// Index i is column i % size and row i / size: i = 60 on 19x19 is (3, 3), sent as D16.
			for (int i = 0; i < size * size; i++)
				if (game.getPosition().stones[i] != GoGame.EMPTY)
					setup.add("play " + color(game.getPosition().stones[i]) + " " + vertex(new int[] {i % size, i / size}));
			for (int k = 1; k <= n; k++) {
				game.goTo(k);
				setup.add("play " + color(game.getPosition().color) + " " + vertex(game.getPosition().move));
			}
		} else {
			game.reset(settings.boardSize, GoGame.BLACK);
			// Only a handicap of 2 or more is sent; the answer below reads back where the engine
			// placed the stones.
			if (settings.handicap >= 2)
				setup.add("fixed_handicap " + settings.handicap);
		}
		final int size = game.getSize();
		// With no komi setting the komi is 0.
		final float komi = settings.komi == null ? 0 : (float) settings.komi.toDouble();
		// Any rules other than Japanese, in any letter case, are passed as 0.
		final int rules = "Japanese".equalsIgnoreCase(settings.rules) ? 1 : 0;
		final int level = settings.level;
		game.refresh();
		thinking = true;
		// Queued before the setup commands on the same thread, so the engine is sized, cleared and
		// levelled before any play or handicap reaches it.
		engine.execute(new Runnable() {
			@Override
			public void run() {
				JNIBridge.setRules(rules);
				JNIBridge.initGTP(komi);
				JNIBridge.playGTP("boardsize " + size);
				JNIBridge.playGTP("clear_board");
				JNIBridge.playGTP("level " + level);
			}
		});
		// With no setup commands the answer is a bare "=", which is ok with empty text.
		send(new Answer() {
			@Override
			public void on(boolean ok, String text) {
				// The fixed_handicap answer lists the stones: "D4 Q16" on 19x19 puts black at (3,
				// 15) and (15, 3), and then white is to move. A loaded record skips this.
				if (ok && settings.handicap >= 2 && game.getRecord() == null && !text.isEmpty()) {
					for (String v : text.split("\\s+"))
						game.setStone(COLUMNS.indexOf(v.charAt(0)), size - Integer.parseInt(v.substring(1)), GoGame.BLACK);
					game.setToMove(GoGame.WHITE);
					game.refresh();
				}
				nextTurn();
			}
		}, setup.toArray(new String[setup.size()]));
	}

	/** Sends the commands in order off the UI thread (stopping at a refused one), then hands the last answer on. */
	private void send(final Answer done, final String... commands) {
		thinking = true;
		engine.execute(new Runnable() {
			@Override
			public void run() {
				String a = "=";
				for (String c : commands) {
					a = JNIBridge.playGTP(c);
					// A null answer, or one not starting with "=", ends the list, and the later
					// commands are not sent.
					if (a == null || !a.startsWith("="))
						break;
				}
				// A null from the bridge becomes "?", which reads as a failure with empty text.
				final String answer = a == null ? "?" : a;
				ui.post(new Runnable() {
					@Override
					public void run() {
						thinking = false;
						// A board released while the engine worked drops the answer, though
						// thinking is still cleared.
						if (!released)
							done.on(answer.startsWith("="), answer.substring(1).trim());
					}
				});
			}
		});
	}

	/** True while the engine is working for this board. */
	public boolean isThinking() {
		return thinking;
	}

	private boolean isComputer(int color) {
		return color == GoGame.BLACK ? settings.computerBlack : settings.computerWhite;
	}

	private static String color(int color) {
		return color == GoGame.BLACK ? "b" : "w";
	}

	private String vertex(int[] p) {
		// null becomes "pass"; otherwise the vertex is the letter plus size minus y, e.g. {3, 15}
		// on 19x19 is D4.
		return p == null ? "pass" : "" + COLUMNS.charAt(p[0]) + (game.getSize() - p[1]);
	}

	/** The user may act: no engine work, game on, a human to move. */
	private boolean userTurn() {
		return !thinking && result == null && !isComputer(game.getToMove());
	}

	/** Lets the engine move when the side to move is the computer's. */
	private void nextTurn() {
		final int c = game.getToMove();
		// With a human to move or the game over, the board is redrawn and waits for the user.
		if (result != null || !isComputer(c)) {
			game.refresh();
			return;
		}
		setStatus(getResources().getString(R.string.play_thinking));
		send(new Answer() {
			@Override
			public void on(boolean ok, String text) {
				if (!ok) {
					// An engine error is shown as status, and no further move is asked for.
					setStatus(text);
				} else if (text.equalsIgnoreCase("resign")) {
					// When the engine resigns, the other colour wins by resignation.
					end(3 - c, null);
				} else if (text.equalsIgnoreCase("pass")) {
					game.pass();
					played++;
					passed();
				} else {
					// A move such as "Q16" becomes column 15 and row 19 - 16 = 3 on 19x19.
					game.play(new int[] {COLUMNS.indexOf(text.charAt(0)), game.getSize() - Integer.parseInt(text.substring(1))}, c);
					played++;
					passes = 0;
					// Calling nextTurn again lets a game where both sides are the computer play on
					// by itself.
					nextTurn();
				}
			}
		}, "genmove " + color(c));
	}

	/** Two passes in a row end the game: the engine scores it. */
	private void passed() {
		// The first pass hands the turn on; a second one in a row asks for final_score. Any move
		// resets passes to 0.
		if (++passes < 2) {
			nextTurn();
			return;
		}
		send(new Answer() {
			@Override
			public void on(boolean ok, String text) {
				// An answer such as "B+3.5" gives black the win and "W+0.5" gives white the win;
				// anything else, such as "0", is a draw.
				end(text.startsWith("B") ? GoGame.BLACK : text.startsWith("W") ? GoGame.WHITE : GoGame.EMPTY, text);
			}
		}, "final_score");
	}

	@Override
	protected void onBoardTap(int x, int y) {
		final int c = game.getToMove();
		// The board checks legality first, so the engine only hears of moves the board accepted.
		if (!userTurn() || !game.play(x, y))
			return;
		// played counts the moves the engine was told of, which bounds how far undo may go back.
		played++;
		game.refresh();
		send(new Answer() {
			@Override
			public void on(boolean ok, String text) {
				if (!ok) { // the engine refuses what the board allowed
					// The board takes the move back so that it matches the engine again.
					game.undo();
					played--;
					game.refresh();
					setStatus(text);
					return;
				}
				passes = 0;
				nextTurn();
			}
		}, "play " + color(c) + " " + vertex(game.getPosition().move));
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		menu.add(0, R.id.play_pass, 0, R.string.play_pass);
		menu.add(0, R.id.play_undo, 0, R.string.play_undo);
		menu.add(0, R.id.play_resign, 0, R.string.play_resign);
	}

	@Override
	public boolean onMenuItem(MenuItem item) {
		int id = item.getItemId();
		if (id != R.id.play_pass && id != R.id.play_undo && id != R.id.play_resign)
			return false;
		// A pick made while the engine thinks, or after the end, is ignored but still reported as
		// handled.
		if (!userTurn())
			return true;
		int c = game.getToMove();
		if (id == R.id.play_resign) {
			// Resigning gives the game to the opponent, 3 - c.
			end(3 - c, null);
		} else if (id == R.id.play_pass) {
			game.pass();
			played++;
			// The pass answer is not checked; passed() runs either way and may then ask the engine
			// to move or to score.
			send(new Answer() {
				@Override
				public void on(boolean ok, String text) {
					passed();
				}
			}, "play " + color(c) + " pass");
		} else {
			// Back to the user's previous turn: the computer's answer goes too.
			final int n = isComputer(3 - c) ? 2 : 1;
			// For example, after D4 and the engine's Q16, played is 2 and both moves go back;
			// after a single move, nothing happens.
			if (played < n)
				return true;
			String[] undo = new String[n];
			for (int i = 0; i < n; i++) {
				undo[i] = "undo";
				// The board and the engine each take back n moves, so both reach the same earlier
				// position.
				game.undo();
			}
			played -= n;
			passes = 0;
			game.refresh();
			send(new Answer() {
				@Override
				public void on(boolean ok, String text) {
					game.refresh();
				}
			}, undo);
		}
		return true;
	}

	/** Ends the game won by winner (EMPTY: a draw) by score (null: by resignation) and shows the result. */
	private void end(int winner, String score) {
		// name is the winner's colour and is only used when there is a winner.
		String name = getResources().getString(winner == GoGame.BLACK ? R.string.play_black : R.string.play_white);
		result = winner == GoGame.EMPTY ? getResources().getString(R.string.play_draw, score)
				: getResources().getString(score == null ? R.string.play_won_resign : R.string.play_won_score, name, score);
		game.refresh();
		// The user wins only if the winner is human and the loser is the computer, so a game
		// between two humans or two computers never counts as a win.
		onGameEnd(winner != GoGame.EMPTY && !isComputer(winner) && isComputer(3 - winner));
	}

	/** Hook: the game is over, won by the user or not. */
	protected void onGameEnd(boolean userWon) {
	}

	@Override
	protected void onPositionChanged() {
		super.onPositionChanged();
		// Keeps the result as the status whatever position is shown afterward.
		if (result != null)
			setStatus(result);
	}

	/** Frees the board; the engine ends when no other board uses it. */
	@Override
	public void release() {
		// super.release runs on every call; the count and the unload happen only on the first.
		super.release();
		if (released)
			return;
		released = true;
		boards--;
		engine.execute(new Runnable() {
			@Override
			public void run() {
				// Checked on the engine thread after every command queued before it, so a board
				// created in the meantime keeps the engine loaded.
				if (boards == 0)
					JNIBridge.unloadEngine();
			}
		});
	}
}
