/*
 * A progress bar with a caption string drawn in white 32-pixel text over its centre, after the
 * normal bar drawing. setText and onDraw both lock the instance, so a draw cannot overlap a text
 * change.
 */
package com.valririo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 在进度条中添加文字
 */
public class TextProgressBar extends ProgressBar {

	Paint paint;
	String text;

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(32);
		// Starts with an empty caption so onDraw has a non-null string to measure.
		setText("");
	}

	public synchronized void setText(String text) {
		this.text = text;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) { // 可使用Canvas的drawText方法
		super.onDraw(canvas);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Subtracting the text box centre centres the glyphs, e.g. width 400 and bounds centerX 50
		// give x = 150.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(text, x, y, paint);
	}
}
