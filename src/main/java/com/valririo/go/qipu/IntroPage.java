/*
 * Shows the intro string in a padded TextView as the whole activity content, without the list
 * layout the other pages use.
 */
package com.valririo.go.qipu;

import android.widget.TextView;

import com.valririo.go.R;

/** A page of text telling what the record screens do; the back key pops it. */
public class IntroPage extends QipuPage {
	public IntroPage(OpenQipuActivity activity) {
		super(activity);
		TextView text = new TextView(activity);
		text.setPadding(24, 24, 24, 24);
		text.setText(R.string.qipu_intro);
		activity.setContentView(text);
	}
}
