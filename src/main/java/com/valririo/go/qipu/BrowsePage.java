/*
 * Browses records one folder at a time. dir holds the folder now shown, so picking a folder
 * descends into it and handleBack climbs out of it.
 */
package com.valririo.go.qipu;

import com.valririo.go.R;

import java.io.File;

/**
 * Browses the record folder one folder at a time; a record opens in GoPlayerActivity's record
 * view (mode 4). Back climbs to the parent folder, and pops the page at the record folder.
 */
public class BrowsePage extends QipuPage {
	private final File baseDir = new File(QipuFileHelper.getBaseDir());
	private File dir;

	public BrowsePage(OpenQipuActivity activity) {
		super(activity);
		setupList(R.string.qipu_browse);
		show(baseDir);
	}

	private void show(File folder) {
		dir = folder;
		setFiles(folder.listFiles(QipuFileHelper.fileFilter()));
	}

	@Override
	protected void onPick(File file) {
		if(file.isDirectory()) {
			show(file);
		} else {
			returnRecord(file, 4);
		}
	}

	@Override
	public void handleBack() {
		// dir only ever moves from baseDir to a child or a parent, so this comparison stops the
		// climb at the top folder.
		if(dir.equals(baseDir)) {
			super.handleBack();
		} else {
			show(dir.getParentFile());
		}
	}
}
