/*
 * Checks Logs' in-memory line buffer and crash-file writer, and AssetExtractor's name and
 * extension helpers, under Robolectric, keeping files in a JUnit temporary folder. Nothing here
 * empties the log buffer between tests, so each check looks only at the buffer's end or at markers
 * the test itself wrote.
 */
package com.valririo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bufferKeepsLinesAndWritesCrashFile() throws Exception {
		Logs.i("T", "first line");
		// Only the end is checked because earlier lines may still be buffered; a line is expected
		// as tag, " : ", message and a newline.
		assertTrue(Logs.getLogBuf().endsWith("T : first line\n"));
		File out = new File(tmp.getRoot(), "crash.txt");
		// The crash file is expected to hold the buffered lines, then the type on a line of its
		// own, and to end with the last argument and a newline.
		Logs.writeLogSdcardFile(out.getPath(), "JAVA_CRASH", "NPE", "boom", "at x");
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(text.contains("first line"));
		assertTrue(text.contains("JAVA_CRASH\n"));
		assertTrue(text.endsWith("at x\n"));
	}

	@Test
	public void fullBufferDropsOldestHalf() {
		StringBuilder chunk = new StringBuilder();
		for (int i = 0; i < 1000; i++) {
			chunk.append('x');
		}
		Logs.i("T", "marker-old");
		// This logs BUF_MAX_SIZE / 1000 + 2 lines of over 1000 characters each, more than the
		// limit. With a limit of 10000, 12 such lines exceed 12000 characters, so marker-old must
		// have been dropped.
		for (int i = 0; i < Logs.BUF_MAX_SIZE / 1000 + 2; i++) {
			Logs.i("T", chunk);
		}
		Logs.i("T", "marker-new");
		String buf = Logs.getLogBuf();
		assertFalse(buf.contains("marker-old"));
		assertTrue(buf.endsWith("marker-new\n"));
		assertTrue(buf.length() <= Logs.BUF_MAX_SIZE);
	}

	@Test
	public void displayNameAndExtensionFilter() throws Exception {
		assertEquals("Game 1", AssetExtractor.displayName("/a/b/Game 1.sgf"));
		assertEquals("folder", AssetExtractor.displayName("/a/folder"));
		tmp.newFile("one.SGF");
		tmp.newFile("two.txt");
		tmp.newFolder("dir.sgf");
		// The filter is expected to keep only plain files whose extension matches regardless of
		// case, leaving out the folder dir.sgf.
		File[] kept = tmp.getRoot().listFiles(new AssetExtractor.ExtensionFilter("sgf"));
		assertEquals(1, kept.length);
		assertEquals("one.SGF", kept[0].getName());
	}
}
