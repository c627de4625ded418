/*
 * Shows a tutorial record; all stepping and comment display come from RecordBoard unchanged.
 */
package com.valririo.go.tutorial;

import android.app.Activity;

import com.valririo.go.RecordBoard;

/** A tutorial record, stepped through with its comments. */
public class TutorialBoardView extends RecordBoard {
	public TutorialBoardView(Activity activity) {
		super(activity);
	}
}
