package com.valririo.go;

import android.graphics.Bitmap;
import android.view.GestureDetector;

/** Renders the board onto BoardView. Compile-level only until issue "board". */
public class BoardController {
	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	public static final class GestureState {
		public boolean sticky;
		public boolean active;
	}

	public boolean surfaceReady;
	public Bitmap bitmap;
	public int cachedWidth;
	public int cachedHeight;
	public int offsetX;
	public int offsetY;
	public GoGame game;
	public boolean locked;
	public GestureDetector gestureDetector;
	public GestureState gestureState = new GestureState();

	public static void onSurfaceCreated() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void redraw() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public boolean isReady() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
