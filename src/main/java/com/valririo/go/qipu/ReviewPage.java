/*
 * Lists all records, flattened and sorted by path, and hands the tapped one back through
 * returnRecord.
 */
package com.valririo.go.qipu;

import com.valririo.go.R;

import java.io.File;

/** Picks a record to review (GoPlayerActivity mode 1). */
public class ReviewPage extends QipuPage {
	public ReviewPage(OpenQipuActivity activity) {
		super(activity);
		setupList(R.string.qipu_review);
		setFiles(records());
	}

	@Override
	protected void onPick(File file) {
		returnRecord(file, 1);
	}
}
