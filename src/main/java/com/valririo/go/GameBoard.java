/*
 * Inflates the board layout into itself, builds a 19-line GoGame and a BoardController around the
 * BoardView, and lays its parts side by side in landscape. Input reaches subclasses through the
 * controller as onBoardTap, or as onFling, which becomes onStep. The subclasses change the game
 * and call game.refresh(), which calls back into onPositionChanged to redraw the board and rewrite
 * the status line. A notice set by a failed load overrides the status until onInterceptTouchEvent
 * clears it. onPause and release both drop the handler's queued work, and release also frees the
 * bitmap.
 */
package com.valririo.go;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valririo.PlayImageButton;

import java.io.IOException;

/**
 * The board screen set as an activity's content view: a BoardView drawn by a BoardController from
 * the GoGame `game`, and a ScoreView with a title, a status line and the board's buttons.
 * Subclasses (the modes) react through the hooks onBoardTap and onStep, change `game` and call
 * game.refresh(), and talk through setTitle/setStatus/addButton.
 */
public class GameBoard extends LinearLayout {
	/** The host activity. */
	protected final Activity activity;
	/** The game model drawn on this board. */
	protected final GoGame game;
	protected final BoardView boardView;
	protected final ScoreView scoreView;
	protected final BoardController controller;
	protected final TextView titleView;
	protected final TextView statusView;
	/**
	 * Holds the buttons that addButton appends, in call order.
	 */
	protected final LinearLayout buttonBar;
	/** For the board's timers: everything posted here stops with onPause and release. */
	protected final Handler handler = new Handler();
	/** A message kept in the status line, over what the board shows there, until the user touches the screen. */
	private CharSequence notice;

	public GameBoard(Activity activity) {
		this(activity, null);
	}

	public GameBoard(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		// attachToRoot is true, so the layout's children become this view's own and the
		// findViewById calls below find them.
		LayoutInflater.from(activity).inflate(R.layout.game_board, this, true);
		boardView = (BoardView) findViewById(R.id.board_view);
		scoreView = (ScoreView) findViewById(R.id.score_view);
		titleView = (TextView) findViewById(R.id.board_title);
		statusView = (TextView) findViewById(R.id.board_status);
		buttonBar = (LinearLayout) findViewById(R.id.board_buttons);
		// The game must exist before the controller, whose constructor keeps it; 19 is only the
		// starting size, and load() resets it from the record.
		game = new GoGame(this, 19);
		controller = new BoardController(this, boardView, game);
		updateOrientation();
	}

	private void updateOrientation() {
		setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? HORIZONTAL : VERTICAL);
	}

	/** Frees the board: stops its timers and the bitmap. */
	public void release() {
		// Null removes every callback and message posted to this handler.
		handler.removeCallbacksAndMessages(null);
		controller.release();
	}

	/** Stops the board's timers (subclasses with more to stop override and call super). */
	public void onPause() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onResume() {
		// Redraws and rewrites the status, since the surface may have changed while paused.
		game.refresh();
	}

	/** A context-menu item; true when it was this board's own. */
	public boolean onMenuItem(MenuItem item) {
		// False by default, so the host handles every item unless a subclass claims it.
		return false;
	}

	/** Back: leaves the screen (finishes the host activity). */
	public void handleBack() {
		activity.finish();
	}

	/** A fling (ScoreView or board): a horizontal one calls onStep(+1) leftwards, onStep(-1) rightwards. */
	public void onFling(MotionEvent e1, MotionEvent e2) {
		// Either event can be null when the detector lacks the down event; such flings are
		// ignored.
		if (e1 == null || e2 == null)
			return;
		// For example, dx -200 and dy 50 make a mostly horizontal leftward fling and give
		// onStep(1); a mostly vertical fling does nothing.
		float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
		if (Math.abs(dx) > Math.abs(dy))
			onStep(dx < 0 ? 1 : -1);
	}

	/** Lays the board out again; force makes a new bitmap for the BoardView's current size. */
	public void updateLayout(boolean force) {
		updateOrientation();
		// Without force only the orientation and the drawing are refreshed, in the existing
		// bitmap.
		if (force)
			controller.layout(boardView.getWidth(), boardView.getHeight());
		game.refresh();
	}

	/** The user acts: a kept message gives way to the board's status from its next change on. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This sees every touch before the children and never takes it (it returns false), so
		// clearing here doesn't swallow taps.
		notice = null;
		return false;
	}

	/** Hook: the user tapped board point (x, y) (0-based, from the top left). */
	protected void onBoardTap(int x, int y) {
	}

	/** Hook: a fling asks to step the record by delta (+1 forward, -1 back). */
	protected void onStep(int delta) {
	}

	/**
	 * Called by game.refresh(): redraws the board and shows the position in the status line.
	 * Subclasses may override to show more (call super first).
	 */
	protected void onPositionChanged() {
		controller.redraw();
		GoGame.Position p = game.getPosition();
		// The board_position string gets the move number, the line length and the two capture
		// counts, in that order.
		String text = getResources().getString(R.string.board_position, game.getMoveNumber(),
				game.getLineLength(), p.capturedByBlack, p.capturedByWhite);
		String comment = game.getComment();
		// The node's comment goes on its own line below the position.
		setStatus(comment == null ? text : text + "\n" + comment);
	}

	/** Shows a status or result text under the board (the kept message instead while there is one). */
	protected void setStatus(CharSequence text) {
		// While a notice is kept, every status update is replaced by it.
		statusView.setText(notice != null ? notice : text);
	}

	/** Shows a title above the status line; null hides it. */
	protected void setTitle(CharSequence title) {
		titleView.setText(title);
		// GONE rather than INVISIBLE, so a hidden title takes no space.
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	/** Adds a button showing the word textRes to the board's button bar. */
	protected PlayImageButton addButton(int textRes, View.OnClickListener listener) {
		PlayImageButton b = new PlayImageButton(activity, null);
		String word = getResources().getString(textRes);
		// The text size is scaled by density, so the word has the same physical size on every
		// screen.
		b.setImageDrawable(new WordDrawable(word, getResources().getDisplayMetrics().density));
		b.setContentDescription(word);
		b.setOnClickListener(listener);
		buttonBar.addView(b);
		return b;
	}

	/** The host intent's "path" extra: the record this board shows. */
	protected String getRecordPath() {
		return activity.getIntent().getStringExtra("path");
	}

	/**
	 * Reads the SGF record at path into `game` (at its start) and returns its root; null (and a
	 * status saying so, kept until the user acts) when it can't be read.
	 */
	protected Sgf.Node loadRecord(String path) {
		try {
			// A null path (no "path" extra) makes File throw, which ends in the same failure
			// notice below.
			Sgf.Node root = Sgf.read(path);
			game.load(root);
			// Shows the start position, since load leaves the game there.
			game.refresh();
			return root;
		} catch (IOException | RuntimeException e) {
			// Stores the notice and shows it in one step; it stays until the user touches the
			// board.
			setStatus(notice = getResources().getString(R.string.download_qipu_fail));
			return null;
		}
	}

	/** A button face that is a word. */
	static final class WordDrawable extends Drawable {
		private final String word;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		WordDrawable(String word, float density) {
			this.word = word;
			paint.setColor(Color.BLACK);
			paint.setTextSize(18 * density);
		}

		@Override
		public void draw(Canvas canvas) {
			// Places the baseline so that descenders end at the bottom of the bounds.
			canvas.drawText(word, getBounds().left, getBounds().bottom - paint.descent(), paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// Rounded up so the measured text is never clipped.
			return (int) Math.ceil(paint.measureText(word));
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) Math.ceil(paint.descent() - paint.ascent());
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Translucent, because only the letters are painted.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
