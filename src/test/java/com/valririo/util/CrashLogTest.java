/*
 * Checks the crash path without a real crash: the application's CrashHandler callback starts
 * UploadLogFileService with the crash message and a log path, and the service, run directly, zips
 * a log beside itself.
 */
package com.valririo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void crashHandlerStartsUploadOfItsLogAndReturnsExtraMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Bugly stays off in tests (debuggable manifest): build its callback as onCreate would.
		Constructor<?> ctor = Class.forName("com.valririo.util.CommonApplication$CrashHandler")
				.getDeclaredConstructor(CommonApplication.class);
		ctor.setAccessible(true);
		CrashReport.CrashHandleCallback handler = (CrashReport.CrashHandleCallback) ctor.newInstance(app);
		Map<String, String> extra = handler.onCrashHandleStart(0, "NPE", "boom", "at x");
		// The key carries a trailing space, and the map holds it with a null value.
		assertTrue(extra.containsKey("serverZipPath "));
		assertNull(extra.get("serverZipPath "));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UploadLogFileService.class.getName(), started.getComponent().getClassName());
		assertEquals("boom", started.getStringExtra("upload_msg"));
		String path = started.getStringExtra("log_file_path");
		// The log path is "/sdcard/", then a time stamp, then "_" and the crash type, here
		// "_NPE.txt".
		assertTrue(path, path.startsWith("/sdcard/") && path.endsWith("_NPE.txt"));
		// Cutting the eight characters of "/sdcard/" and of "_NPE.txt" leaves the stamp, which
		// must parse with AssetExtractor.DATE_FORMAT or the test fails on the thrown exception.
		AssetExtractor.DATE_FORMAT.parse(path.substring(8, path.length() - 8));
	}

	@Test
	public void serviceZipsLogAndKeepsZipWhenUploadStopsAtDecode() throws Exception {
		File log = tmp.newFile("crash_NPE.txt");
		Files.write(log.toPath(), "crash text".getBytes("UTF-8"));
		// setupService creates the service, so onHandleIntent can be called directly on the test
		// thread.
		UploadLogFileService service = Robolectric.setupService(UploadLogFileService.class);
		service.onHandleIntent(new Intent().putExtra("log_file_path", log.getPath()).putExtra("upload_msg", "boom"));
		// The zip takes the log's name with ".zip" in the same folder, holds one entry named after
		// the log, and is still there after the call.
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(tmp.getRoot(), "crash_NPE.zip").toPath()))) {
			ZipEntry entry = zip.getNextEntry();
			assertEquals("crash_NPE.txt", entry.getName());
			assertEquals("crash text", new String(zip.readAllBytes(), "UTF-8"));
		}
	}
}
