/*
 * Hosts the board on a transparent, square SurfaceView and hands surface events and touches to a
 * BoardController. surfaceChanged reuses the controller's bitmap when the square side still
 * matches and otherwise creates or re-lays it out. Touches go to the controller's gesture detector
 * unless it is locked or not ready.
 */
package com.valririo.go;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BoardView extends SurfaceView implements SurfaceHolder.Callback {
	private BoardController boardController;
	
	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder sh = getHolder();
		sh.setFormat(PixelFormat.TRANSPARENT);
		sh.addCallback(this);
	}
	
	/**
	 * Must be called before the surface changes or a touch arrives, since those dereference the
	 * controller.
	 */
	public void setBoardController(BoardController boardController) {
		this.boardController = boardController;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		BoardController.onSurfaceCreated();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boardController.surfaceReady = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		BoardController c = boardController;
		boolean landscape = w > h;
		// The board side is the shorter dimension.
		int size = landscape ? h : w;
		c.surfaceReady = true;
		// Same side as before: the cached bitmap is only redrawn.
		if (c.bitmap != null && c.cachedWidth == size) {
			c.redraw();
		} else if (c.bitmap == null) {
			c.bitmap = Bitmap.createBitmap(w, h, BoardController.BITMAP_CONFIG);
			c.cachedWidth = w;
			c.cachedHeight = h;
			if (landscape) {
				c.offsetX = 0;
				c.offsetY = (w - h)/2;
			} else {
				c.offsetX = (h - w)/2;
				c.offsetY = 0;
			}
			c.game.refresh();
		} else
			c.game.getPlayer().updateLayout(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean landscape = getContext().getResources().
			getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE;
		// Сбрасываем измерения
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
			getDefaultSize(0, heightMeasureSpec));
		// Берём измерения SurfaceView
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (landscape) {
			// Делаем ширину квадратной в соответствии с высотой
			super.onMeasure(widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				height, MeasureSpec.EXACTLY), widthMeasureSpec);
		} else {
			// Делаем высоту квадратной в соответствии с шириной
			super.onMeasure(widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				width, MeasureSpec.EXACTLY), widthMeasureSpec);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BoardController c = boardController;
		if (c.locked || !c.isReady())
			return false;
		c.gestureDetector.onTouchEvent(event);
		// A sticky gesture stays active after the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP && !c.gestureState.sticky)
			c.gestureState.active = false;
		return true;
	}
}
