package com.valririo.go;

import android.content.Context;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.widget.LinearLayout;

/** The board screen set as an activity's content view. Compile-level only until issue "board". */
public class GameBoard extends LinearLayout {
	public GameBoard(Context context) {
		super(context);
	}

	public void release() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void onPause() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void onResume() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public boolean onMenuItem(MenuItem item) {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void handleBack() {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void onFling(MotionEvent e1, MotionEvent e2) {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}

	public void updateLayout(boolean force) {
		throw new UnsupportedOperationException("GAPS.md section 2");
	}
}
