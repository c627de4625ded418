/*
 * Layout that consumes every touch on it and turns fling gestures into onFling calls on the
 * nearest enclosing GameBoard. That board is found through the parent chain on the first fling and
 * cached for later ones.
 */
package com.valririo.go;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class ScoreView extends LinearLayout {
    private GestureDetector gestureDetector;

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new FlingListener());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view even when no child
		// handles it; the detector needs the down event to recognise a fling.
		return true;
	}
	
	
    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    	private GameBoard board = null;
    	
    	@Override
    	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
                float velocityY) {
    		if (board == null) {
    			ViewParent p = getParent();
    			while(p != null) {
    				if (p instanceof GameBoard) {
    					board = (GameBoard) p;
    					break;
    				}
    				p = p.getParent();
    			}
    			
    			// Outside any GameBoard the fling is ignored; because nothing was cached, the
    			// search runs again on the next fling.
    			if (board == null) return false;
    		}
    		
    		board.onFling(e1, e2);
    		return true;
    	}
    };
}
