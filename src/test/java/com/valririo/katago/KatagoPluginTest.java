/*
 * Robolectric tests attach KatagoPlugin to a DartExecutor messenger and talk to it over the same
 * platform channels a Flutter app would use: method calls on ".../methods" and output lines
 * streamed on ".../stdout" and ".../stderror". Each attach() registers a fresh plugin on the
 * shared messenger and deploys the engine file into the files directory. Tests start the engine
 * with a command line, send GTP text, and poll the streams while idling the main looper, where the
 * plugin delivers sink events.
 */
package com.valririo.katago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KatagoPluginTest {
	private static final String CHANNELS = "plugins.valririo.com/katago/";
	/**
	 * Shared by every attach() in a test, so channels opened on it reach the plugin registered
	 * last.
	 */
	private final DartExecutor messenger = new DartExecutor();
	private final Context context = RuntimeEnvironment.getApplication();

	private KatagoPlugin attach() {
		KatagoPlugin plugin = new KatagoPlugin();
		plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
		return plugin;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Returns "success:<result>" or "notImplemented" as the reply callback saw it, or null if no
	 * reply arrived before invokeMethod returned.
	 */
	private String call(String method, Object args) {
		final String[] got = new String[1];
		new MethodChannel(messenger, CHANNELS + "methods").invokeMethod(method, args, new MethodChannel.Result() {
			public void success(Object result) {
				got[0] = "success:" + result;
			}

			public void notImplemented() {
				got[0] = "notImplemented";
			}
		});
		return got[0];
	}

	/** Idles the main looper (the plugin posts sink calls there) until a line matches, 20 s at most. */
	private static boolean waitFor(List<String> lines, String regex) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			for (String line : lines)
				if (line.matches(regex))
					return true;
		}
		return false;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void startedEngineAnswersGtpOnStdoutUntilDestroyed() throws Exception {
		attach();
		List<String> out = new ArrayList<>(), err = new ArrayList<>();
		// Each stream event arrives as a String and is collected in order.
		new EventChannel(messenger, CHANNELS + "stdout").listen(null, e -> out.add((String) e));
		new EventChannel(messenger, CHANNELS + "stderror").listen(null, e -> err.add((String) e));
		assertEquals("success:null", call("start", new ArrayList<>(Arrays.asList("katago", "gtp"))));
		assertEquals("success:null", call("sendCommand", "boardsize 9\ngenmove b\n"));
		// A GTP reply to genmove is "= " plus a coordinate; the column class A-HJ skips I, and
		// rows 1-9 fit the 9x9 board set just before.
		assertTrue(out.toString(), waitFor(out, "= [A-HJ][1-9]"));
		assertEquals("success:null", call("destroy", null));
		// destroy reports termination on the error stream, not through the call's result.
		assertTrue(err.toString(), waitFor(err, "engine terminated!"));
	}

	@Test
	public void stderrReaderEndsWhenEngineQuitsOnItsOwn() throws Exception {
		// Reads the private engine object, and later its stderrThread, by reflection so the reader
		// thread itself can be checked.
		Object engine = field(attach(), "engine");
		call("start", new ArrayList<>(Arrays.asList("katago", "gtp")));
		// "quit" makes the engine exit on its own, without destroy; the stderr reader must see its
		// stream end and stop within five seconds.
		call("sendCommand", "quit\n");
		Thread stderr = (Thread) field(engine, "stderrThread");
		stderr.join(5000);
		assertFalse(stderr.isAlive());
	}

	@Test
	public void deployCopiesEngineOnlyWhenAssetHashChanged() throws Exception {
		attach();
		File engine = new File(context.getFilesDir(), "katago");
		// The first attach copies the engine and marks it executable.
		assertTrue(engine.canExecute());
		// Overwrites the deployed engine so that any later copy would be visible.
		Files.write(engine.toPath(), "kept".getBytes("UTF-8"));
		attach();
		// Reattaching with katago_sf unchanged leaves the file alone.
		assertEquals("kept", read(engine));
		// Writing the long 42 into katago_sf changes it, so the next attach copies the engine
		// again, restoring the asset's "#!/bin/sh" script.
		try (DataOutputStream sign = new DataOutputStream(new FileOutputStream(new File(context.getFilesDir(), "katago_sf")))) {
			sign.writeLong(42);
		}
		attach();
		assertTrue(read(engine).startsWith("#!/bin/sh"));
	}

	@Test
	public void unknownMethodIsNotImplemented() {
		attach();
		// "pause" is not a method the plugin handles.
		assertEquals("notImplemented", call("pause", null));
	}
}
