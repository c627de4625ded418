/*
 * An image button that tints itself to show touch and enabled state. It registers itself as its
 * own touch listener: a press applies a red filter, and release or cancel clears it. setEnabled
 * switches between no filter and a grey one.
 */
package com.valririo;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class PlayImageButton extends ImageButton implements View.OnTouchListener {

    /**
     * Multiplies each pixel by red only, which zeroes the green and blue channels.
     */
    private static final ColorFilter pressedFilter = new LightingColorFilter(0xFFFF0000, 0x00000000);
    /**
     * Null removes any color filter.
     */
    private static final ColorFilter normalFilter = null;
    /**
     * Scales every channel by 0x88/0xFF, about 53%, which dims the image.
     */
    private static final ColorFilter disabledFilter = new LightingColorFilter(0x888888, 0x000000);

    public PlayImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setColorFilter(normalFilter);
        } else {
            setColorFilter(disabledFilter);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_SCROLL:
                setColorFilter(pressedFilter);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setColorFilter(normalFilter);
                break;
        }
        // Returning false passes the event on to the button's own handling, so clicks still fire.
        return false;
    }
}
