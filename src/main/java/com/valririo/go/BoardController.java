/*
 * Draws a square Go board into an offscreen bitmap, copies that bitmap onto the BoardView's
 * surface, and passes taps and flings back to the GameBoard. layout must run before drawing,
 * because it creates the bitmap and records the size that the geometry helpers use; the board's
 * side is the smaller of the two dimensions. redraw reads the stones, the last move and the red
 * mark from the GoGame each time, so callers change the model and then redraw, normally through
 * game.refresh(). All instances share the static paints.
 */
package com.valririo.go;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Renders the board (grid, stones, last-move mark) into `bitmap` and onto the BoardView's surface,
 * and turns a tap on the board into a board point for the GameBoard.
 */
public class BoardController {
	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	/**
	 * Gesture flags; onDown sets active.
	 */
	public static final class GestureState {
		public boolean sticky;
		public boolean active;
	}

	/**
	 * Shared by every controller, built once by onSurfaceCreated and null until then.
	 */
	private static Paint boardPaint, linePaint, blackPaint, whitePaint, lastMovePaint, wrongPaint;

	/**
	 * Set by whoever owns the surface; redraw copies to the screen only while this is true, and
	 * release clears it.
	 */
	public boolean surfaceReady;
	public Bitmap bitmap;
	public int cachedWidth;
	public int cachedHeight;
	/**
	 * Offsets of the square board inside the surface, used only after originX/originY clamp them.
	 */
	public int offsetX;
	public int offsetY;
	public GoGame game;
	public boolean locked;
	public GestureDetector gestureDetector;
	public GestureState gestureState = new GestureState();
	/** A point drawn with a red cross (a wrong answer), null for none. */
	public int[] mark;

	private final GameBoard board;
	private final BoardView view;

	public BoardController(GameBoard board, BoardView view, GoGame game) {
		this.board = board;
		this.view = view;
		this.game = game;
		// Called here so the static paints exist before the first draw, even if nothing else calls
		// it.
		onSurfaceCreated();
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				gestureState.active = true;
				// The detector reports this value for the down event, so a view that returns the
				// detector's result keeps receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap outside the square board gives null and is ignored.
				int[] p = pointAt(e.getX(), e.getY());
				if (p != null)
					BoardController.this.board.onBoardTap(p[0], p[1]);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				BoardController.this.board.onFling(e1, e2);
				return true;
			}
		});
		// Registers this controller with the view last, once gestureDetector is set.
		view.setBoardController(this);
	}

	/** Makes the paints all boards share, once. */
	public static void onSurfaceCreated() {
		if (boardPaint != null)
			return;
		boardPaint = paint(0xFFDCB35C, Paint.Style.FILL, 0);
		linePaint = paint(Color.BLACK, Paint.Style.STROKE, 1);
		blackPaint = paint(Color.BLACK, Paint.Style.FILL, 0);
		whitePaint = paint(Color.WHITE, Paint.Style.FILL, 0);
		lastMovePaint = paint(Color.RED, Paint.Style.STROKE, 2);
		wrongPaint = paint(Color.RED, Paint.Style.STROKE, 4);
	}

	private static Paint paint(int color, Paint.Style style, float width) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(style);
		p.setStrokeWidth(width);
		return p;
	}

	/** The surface is there and has a bitmap to draw into. */
	public boolean isReady() {
		return surfaceReady && bitmap != null;
	}

	/** A new bitmap for a surface of w x h (the old one is freed), offsets as BoardView sets them. */
	public void layout(int w, int h) {
		if (bitmap != null)
			bitmap.recycle();
		// Math.max keeps a zero-sized surface from making createBitmap throw; the geometry still
		// uses the real w and h, so side() and cell() are 0 and pointAt returns null.
		bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), BITMAP_CONFIG);
		cachedWidth = w;
		cachedHeight = h;
		offsetX = w > h ? 0 : (h - w) / 2;
		offsetY = w > h ? (w - h) / 2 : 0;
	}

	public void release() {
		// Cleared before the bitmap goes, so a later redraw stops at its null check and never
		// touches the surface.
		surfaceReady = false;
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	private int side() {
		return Math.min(cachedWidth, cachedHeight);
	}

	private int originX() {
		// Clamps offsetX into 0..(cachedWidth - side). For example, width 1080 and height 1920
		// give side 1080, the range 0..0 and an origin of 0.
		return Math.max(0, Math.min(offsetX, cachedWidth - side()));
	}

	private int originY() {
		return Math.max(0, Math.min(offsetY, cachedHeight - side()));
	}

	/**
	 * Pixel width of one cell; every point sits at the centre of its cell. For example, side 1080
	 * on a 19 board gives about 56.8.
	 */
	private float cell() {
		return side() / (float) game.getSize();
	}

	/** The board point under a surface position, null outside the board. */
	public int[] pointAt(float px, float py) {
		float cell = cell();
		if (cell <= 0)
			return null;
		// Uses floor rather than an int cast, so a position just left of or above the board gives
		// -1 instead of 0 and is rejected.
		int x = (int) Math.floor((px - originX()) / cell), y = (int) Math.floor((py - originY()) / cell);
		int n = game.getSize();
		return x < 0 || y < 0 || x >= n || y >= n ? null : new int[] {x, y};
	}

	/** Draws the current position into the bitmap and posts it to the surface when it is ready. */
	public void redraw() {
		// A recycled bitmap can't be drawn into, so a redraw after release or after layout
		// replaced the bitmap is skipped.
		if (bitmap == null || bitmap.isRecycled())
			return;
		// The bitmap is always brought up to date, even while the surface isn't ready.
		draw(new Canvas(bitmap));
		if (!surfaceReady)
			return;
		SurfaceHolder holder = view.getHolder();
		Canvas c = holder.lockCanvas();
		// lockCanvas gives null when the surface isn't available; the frame is then dropped.
		if (c == null)
			return;
		try {
			// Clears first, because transparent pixels in the bitmap would otherwise let the
			// previous frame show through.
			c.drawColor(0, PorterDuff.Mode.CLEAR);
			c.drawBitmap(bitmap, 0, 0, null);
		} finally {
			// Runs in finally so the surface is always unlocked and posted, even when drawing
			// throws.
			holder.unlockCanvasAndPost(c);
		}
	}

	private void draw(Canvas c) {
		int n = game.getSize();
		float cell = cell(), ox = originX(), oy = originY(), half = cell / 2;
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		c.drawRect(ox, oy, ox + side(), oy + side(), boardPaint);
		for (int i = 0; i < n; i++) {
			float p = half + i * cell;
			// Lines run between the centres of the first and last cells, so the grid sits half a
			// cell inside the board on every side.
			c.drawLine(ox + half, oy + p, ox + half + (n - 1) * cell, oy + p, linePaint);
			c.drawLine(ox + p, oy + half, ox + p, oy + half + (n - 1) * cell, linePaint);
		}
		// Star points are drawn only from 9 lines up: 3 lines in from the edge from 13 up,
		// otherwise 2, plus the centre line on odd sizes. On 19 this gives 3, 9 and 15, nine
		// points; on 9 it gives 2, 4 and 6; on 10 it gives 2 and 7.
		if (n >= 9) {
			int e = n >= 13 ? 3 : 2;
			int[] stars = n % 2 == 1 ? new int[] {e, n / 2, n - 1 - e} : new int[] {e, n - 1 - e};
			for (int sx : stars)
				for (int sy : stars)
					c.drawCircle(ox + half + sx * cell, oy + half + sy * cell, Math.max(2, cell / 10), blackPaint);
		}
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++) {
				int s = game.getStone(x, y);
				if (s == GoGame.EMPTY)
					continue;
				float cx = ox + half + x * cell, cy = oy + half + y * cell;
				// Stones fill 95% of a cell; white ones get a black outline so they stand out from
				// the board.
				c.drawCircle(cx, cy, half * 0.95f, s == GoGame.BLACK ? blackPaint : whitePaint);
				if (s == GoGame.WHITE)
					c.drawCircle(cx, cy, half * 0.95f, linePaint);
			}
		// The move that led to the current position, not to the end of the line, so the mark
		// follows stepping back and forth; it is null at the start and after a pass.
		int[] last = game.getPosition().move;
		if (last != null)
			c.drawCircle(ox + half + last[0] * cell, oy + half + last[1] * cell, half / 2, lastMovePaint);
		if (mark != null) {
			float cx = ox + half + mark[0] * cell, cy = oy + half + mark[1] * cell, r = half * 0.7f;
			c.drawLine(cx - r, cy - r, cx + r, cy + r, wrongPaint);
			c.drawLine(cx - r, cy + r, cx + r, cy - r, wrongPaint);
		}
	}
}
