/*
 * A RecordBoard with an extra button that asks OpenQipuActivity for another record. The answer
 * comes back to the hosting activity under request code 1.
 */
package com.valririo.go.review;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valririo.PlayImageButton;
import com.valririo.go.R;
import com.valririo.go.RecordBoard;
import com.valririo.go.qipu.OpenQipuActivity;

/** Reviews a record; its New button picks another one through OpenQipuActivity (request code 1). */
public class ReviewBoardView extends RecordBoard {
	private final PlayImageButton newButton;

	public ReviewBoardView(final Activity activity, boolean showTitle) {
		super(activity);
		if (!showTitle)
			setTitle(null);
		newButton = addButton(R.string.board_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OpenQipuActivity.class);
				// These extras and request code 1 must match what OpenQipuActivity reads and what
				// the host's onActivityResult expects.
				intent.putExtra("qipu_list_type", 3);
				intent.putExtra("mode", 1);
				activity.startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
	 */
	public void hideNewButton() {
		newButton.setVisibility(View.GONE);
	}
}
