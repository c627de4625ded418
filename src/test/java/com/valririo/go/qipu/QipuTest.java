/*
 * Robolectric tests drive the game record screens end to end: the explorer reads an "info" asset
 * to list archives, the file list unpacks one and walks its folders, the study menu hands a picked
 * record through OpenQipuActivity back to a player, and the challenge list unlocks exercises one
 * by one. Helpers start activities, read row labels through the adapter's own views and tap rows
 * the way a user would. The static fed AssetManager is shared state: info() sets it before
 * starting Fed, its only reader here.
 */
package com.valririo.go.qipu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.go.R;
import com.valririo.go.prefs.PreferenceStore;

import java.io.*;
import java.util.Map;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QipuTest {
	/**
	 * Set by info() just before each Fed start; it stays set across tests, so only Fed activities
	 * should read it.
	 */
	static AssetManager fed;

	/**
	 * Serves the assets from the zip that info() built instead of the application's own, so the
	 * explorer parses whatever text the test wrote.
	 */
	public static class Fed extends QipuExplorerActivity {
		@Override
		public AssetManager getAssets() {
			return fed;
		}
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView list(Activity a, int id) {
		return (ListView)a.findViewById(id);
	}

	public static TextView row(ListView l, int pos) {
		return (TextView)l.getAdapter().getView(pos, null, l).findViewById(R.id.file_name);
	}

	/**
	 * Has no end check: the name must be on the list, or the loop runs past the adapter's rows.
	 */
	static int find(ListView l, String name) {
		for(int i = 0; ; i++) if(row(l, i).getText().toString().equals(name)) return i;
	}

	static void tap(ListView l, int pos) {
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, 0);
	}

	static String title(Activity a) {
		return ((TextView)a.findViewById(R.id.titleText)).getText().toString();
	}

	static ListView info(String text) throws Exception {
		// The file is named by the text length, so the two calls in one test, with texts of
		// different lengths, write separate archives.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), text.length() + ".zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// This entry path puts the text at asset "basic/info" once the zip is added as an asset
		// path.
		zip.putNextEntry(new ZipEntry("assets/basic/info"));
		zip.write(text.getBytes());
		zip.close();
		// The AssetManager is built and given the zip through reflection rather than through the
		// application's resources.
		fed = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(fed, apk.getPath());
		return list(start(Fed.class, null), R.id.files);
	}

	@Test
	public void infoEntriesNeedSemicolonAndBothKeys() throws Exception {
		// Only two entries survive: "name=A,file=a.zip" and "x,=y,name=E,file=e.zip" end with a
		// semicolon and carry both keys; the empty entry, "file=b.zip" and "name=C" each lack a
		// key, " file=d.zip" has a leading space in its key, and the F entry has no closing
		// semicolon.
		ListView l = info("name=A,file=a.zip;;file=b.zip;name=C;name=D, file=d.zip;x,=y,name=E,file=e.zip;name=F,file=f.zip");
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("A", ((Map<?, ?>)l.getAdapter().getItem(0)).get("filename"));
		assertEquals("E", ((Map<?, ?>)l.getAdapter().getItem(1)).get("filename"));
		// With no semicolon at all the single entry is dropped, leaving an empty list.
		assertEquals(0, info("name=A,file=a.zip").getAdapter().getCount());
	}

	@Test
	public void basicArchiveUnpacksAndBackClimbsFolders() {
		QipuExplorerActivity e = start(QipuExplorerActivity.class, null);
		// Row 1 opens the basic archive; Robolectric records the started intent instead of
		// launching it, so the test builds the file list from that intent.
		tap(list(e, R.id.files), 1);
		QipuFileListActivity a = start(QipuFileListActivity.class, shadowOf(e).getNextStartedActivity());
		ListView l = list(a, R.id.files);
		assertEquals(2, l.getAdapter().getCount());
		tap(l, find(l, "more"));
		assertEquals("Short games / more", title(a));
		tap(l, find(l, "game2.sgf"));
		Intent next = shadowOf(a).getNextStartedActivity();
		// The record was unpacked to a real file, and the player is asked for mode 9.
		assertEquals(9, next.getIntExtra("mode", 0));
		assertTrue(new File(next.getStringExtra("path")).isFile());
		// The on-screen back button climbs one folder; system back at the top level then finishes
		// the activity.
		a.findViewById(R.id.back).performClick();
		assertEquals("Short games", title(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	static OpenQipuActivity pick(StudyMenuActivity s, String name) throws Exception {
		// Created empty before the menu row is clicked, so the page started from it finds the
		// record; parent folders are made for nested names such as "mine/g.sgf".
		File rec = new File(QipuFileHelper.getBaseDir(), name);
		rec.getParentFile().mkdirs();
		new FileOutputStream(rec).close();
		row(list(s, R.id.list), 1).performClick();
		return start(OpenQipuActivity.class, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void playPageReturnsRecordThatStudyMenuPlays() throws Exception {
		StudyMenuActivity s = start(StudyMenuActivity.class, null);
		OpenQipuActivity q = pick(s, "mine/g.sgf");
		tap(list(q, R.id.files), 0);
		// Feeds the picker's result intent back to the menu as a RESULT_OK reply, which makes the
		// menu start the player.
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(q).getResultIntent());
		Intent play = shadowOf(s).getNextStartedActivity();
		assertEquals("com.valririo.go.GoPlayerActivity", play.getComponent().getClassName());
		assertTrue(play.getStringExtra("path").endsWith("/mine/g.sgf"));
		assertEquals(5, play.getIntExtra("mode", 0));
	}

	@Test
	public void goneRecordToastsAndBackPopsPage() throws Exception {
		OpenQipuActivity q = pick(start(StudyMenuActivity.class, null), "g.sgf");
		// Deleted after the page listed it, so the tap finds the file gone.
		new File(QipuFileHelper.getBaseDir(), "g.sgf").delete();
		tap(list(q, R.id.files), 0);
		// The failure toast is posted to the main looper and only appears after idling it.
		ShadowLooper.idleMainLooper();
		assertEquals(q.getString(R.string.download_qipu_fail), ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.back).performClick();
		assertTrue(q.isFinishing());
		// Leaving through back reports RESULT_CANCELED, so the menu gets no record to play.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
	}

	@Test
	public void challengeOpensExtractedExercisesAndResultOneUnlocksNext() {
		ChallengeMenuActivity m = start(ChallengeMenuActivity.class, null);
		row(list(m, R.id.list), 0).performClick();
		ChallengeExerciseListActivity a = start(ChallengeExerciseListActivity.class, shadowOf(m).getNextStartedActivity());
		ListView l = list(a, R.id.list);
		// Three exercises are extracted; only the first starts enabled.
		assertEquals(3, l.getAdapter().getCount());
		assertTrue(row(l, 0).isEnabled());
		assertFalse(row(l, 1).isEnabled());
		row(l, 0).performClick();
		Intent play = shadowOf(a).getNextStartedActivityForResult().intent;
		// RESULT_OK does not unlock anything; only result code 1 enables the next row, and just
		// that one.
		shadowOf(a).receiveResult(play, Activity.RESULT_OK, null);
		assertFalse(row(l, 1).isEnabled());
		shadowOf(a).receiveResult(play, 1, null);
		assertTrue(row(l, 1).isEnabled());
		assertFalse(row(l, 2).isEnabled());
		// Unlocking also leaves "base_level" at 0 in the shared preference store.
		assertEquals(0, PreferenceStore.getInstance().prefs.getInt("base_level", -1));
	}
}
