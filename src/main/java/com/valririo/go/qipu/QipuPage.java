/*
 * Base class for the record pages. A subclass calls setupList first, because setFiles uses the
 * ListView it stores, then setFiles, and overrides onPick, usually to call returnRecord, which
 * ends the activity. records walks the record folder recursively for pages that show every record
 * at once.
 */
package com.valririo.go.qipu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.go.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A page of OpenQipuActivity; each page sets its own content on the activity. */
public class QipuPage {
	protected final OpenQipuActivity activity;
	/**
	 * Set by setupList; stays null for pages such as IntroPage that never call it.
	 */
	private ListView list;

	public QipuPage(OpenQipuActivity activity) {
		this.activity = activity;
	}

	/** Pops this page through the activity: the page beneath opens, or the activity finishes. */
	public void handleBack() {
		activity.popPage(false);
	}

	/** Sets a titled list (activity_study_list) as the content; its Back button is this page's. */
	protected final void setupList(int title) {
		activity.setContentView(R.layout.activity_study_list);
		((TextView)activity.findViewById(R.id.titleText)).setText(title);
		activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				handleBack();
			}
		});
		list = (ListView)activity.findViewById(R.id.files);
	}

	/** Shows the files as rows; a tap hands the row's file to onPick. */
	protected final void setFiles(final File[] files) {
		list.setAdapter(QipuFileHelper.createAdapter(activity, files, "qipu"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same array the adapter was built from, so row and file
				// always line up.
				onPick(files[position]);
			}
		});
	}

	/**
	 * Does nothing by default, so a tap on a page that doesn't override it has no effect.
	 */
	protected void onPick(File file) {
	}

	/**
	 * Hands the record back to the caller: RESULT_OK with "path" and "mode", then finishes. A
	 * record that can't be read (gone since it was listed) posts ShowDownloadFailToast instead.
	 */
	protected final void returnRecord(File file, int mode) {
		if(!file.isFile() || !file.canRead()) {
			activity.uiHandler.post(new ShowDownloadFailToast(activity));
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		data.putExtra("mode", mode);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	/** The .sgf records under QipuFileHelper.getBaseDir() and its folders, sorted by path. */
	protected static File[] records() {
		List<File> found = new ArrayList<File>();
		collect(new File(QipuFileHelper.getBaseDir()), found);
		// File order compares path names, so records group by folder: "a/x.sgf" sorts before
		// "b/a.sgf".
		Collections.sort(found);
		return found.toArray(new File[found.size()]);
	}

	private static void collect(File dir, List<File> found) {
		File[] files = dir.listFiles(QipuFileHelper.fileFilter());
		// listFiles gives null for a folder it can't read, and such a folder is skipped.
		for(int i = 0; files != null && i < files.length; i++) {
			if(files[i].isDirectory()) {
				collect(files[i], found);
			} else {
				found.add(files[i]);
			}
		}
	}
}
