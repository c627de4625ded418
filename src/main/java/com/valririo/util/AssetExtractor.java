/*
 * Static helpers: a timestamp format for file names, a base-name function, an extension filter,
 * and extract, which copies one asset folder onto disk and returns where it went.
 */
package com.valririo.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Asset and file-name helpers shared by the screens, the logger and the crash handler.
 */
public class AssetExtractor {
	/** Timestamps safe in file names: no ':' or '/'. */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
	public static final String NEWLINE = "\n";

	/** The last path segment without its extension: "/a/b/Game 1.sgf" gives "Game 1". */
	public static String displayName(String path) {
		// lastIndexOf gives -1 when there is no slash, so the +1 keeps the whole string.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name that only starts with a dot whole, so ".hidden" stays
		// ".hidden", while "a.b.sgf" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Keeps the files whose name ends with the given extension ("sgf" or ".sgf"). */
	public static class ExtensionFilter implements FileFilter {
		private final String suffix;

		public ExtensionFilter(String extension) {
			String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
			// The suffix is lowercased with Locale.US, just as the file names are in accept, so
			// matching ignores case.
			suffix = ext.startsWith(".") ? ext : "." + ext;
		}

		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix);
		}
	}

	/**
	 * Copies the asset folder folder/level to baseDir/folder/level, keeping files already there.
	 * Returns that directory's path, or "" when the assets can't be read.
	 */
	public static String extract(AssetManager assets, String baseDir, String folder, String level) {
		String assetDir = folder + "/" + level;
		File dir = new File(baseDir, assetDir);
		try {
			String[] names = assets.list(assetDir);
			// AssetManager.list gives an empty array for a missing folder, so a missing folder and
			// a null result are both treated as unreadable.
			if (names == null || names.length == 0) {
				return "";
			}
			dir.mkdirs();
			byte[] buf = new byte[4096];
			for (String name : names) {
				File target = new File(dir, name);
				// Files already on disk are skipped, so a file changed there keeps its changes on
				// later runs.
				if (target.exists()) {
					continue;
				}
				InputStream in = assets.open(assetDir + "/" + name);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					// read returns -1 at the end of the stream. The > 0 test also stops on 0,
					// which a blocking stream returns only for a zero-length buffer.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			Logs.e("AssetExtractor", e.toString());
			return "";
		}
		return dir.getAbsolutePath();
	}
}
