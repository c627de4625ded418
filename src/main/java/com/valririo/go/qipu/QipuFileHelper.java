package com.valririo.go.qipu;

import android.content.Context;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileFilter;

/** Record folders and lists. Compile-level only until issue "start". */
public class QipuFileHelper {
	public static String getBaseDir() {
		throw new UnsupportedOperationException("GAPS.md section 4");
	}

	public static String toCachePath(String assetPath) {
		throw new UnsupportedOperationException("GAPS.md section 4");
	}

	public static FileFilter fileFilter() {
		throw new UnsupportedOperationException("GAPS.md section 4");
	}

	public static ListAdapter createAdapter(Context context, File[] files, String kind) {
		throw new UnsupportedOperationException("GAPS.md section 4");
	}
}
