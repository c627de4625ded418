/*
 * Static helpers for the record pages: the record folder and the cache folder, both under
 * ChallengeSettings.context, a filter for folder listings, and an adapter that turns a File array
 * into list rows. ChallengeSettings.context must be set before any of them runs.
 */
package com.valririo.go.qipu;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.valririo.go.ChallengeSettings;
import com.valririo.go.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Record folders and lists. */
public class QipuFileHelper {
	/** The app's folder for records and extracted challenges (files/qipu), created when missing. */
	public static String getBaseDir() {
		File dir = new File(ChallengeSettings.context.getFilesDir(), "qipu");
		// Runs on every call, so a deleted folder is made again; when the folder already exists,
		// mkdirs changes nothing.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The cache folder a basic archive unpacks into, e.g. "basic/Openings" gives cache/basic/Openings. */
	public static String toCachePath(String assetPath) {
		return new File(ChallengeSettings.context.getCacheDir(), assetPath).getAbsolutePath();
	}

	/** Folders and .sgf files. */
	public static FileFilter fileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				// The name is lowercased with Locale.US, so "GAME.SGF" matches, and the result
				// does not change with the device locale.
				return file.isDirectory() || file.getName().toLowerCase(Locale.US).endsWith(".sgf");
			}
		};
	}

	/**
	 * Rows of list_item in the array's order: a folder or file icon and the name. A null array (no
	 * readable folder) is an empty list. kind names the caller's list; every kind looks alike.
	 */
	public static ListAdapter createAdapter(Context context, File[] files, String kind) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for(int i = 0; files != null && i < files.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// The icon is stored as a resource id, which SimpleAdapter binds to R.id.icon, and the
			// name goes to R.id.file_name.
			row.put("icon", files[i].isDirectory() ? R.drawable.folder : R.drawable.file);
			row.put("filename", files[i].getName());
			rows.add(row);
		}
		return new SimpleAdapter(context, rows, R.layout.list_item,
				new String[]{"icon", "filename"}, new int[]{R.id.icon, R.id.file_name});
	}
}
