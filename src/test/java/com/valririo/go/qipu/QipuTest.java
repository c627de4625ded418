package com.valririo.go.qipu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.go.GoPlayerActivity;
import com.valririo.go.R;
import com.valririo.go.prefs.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QipuTest {
	static AssetManager fed;

	/** QipuExplorerActivity reading its basic/info from another asset set. */
	public static class Fed extends QipuExplorerActivity {
		@Override
		public AssetManager getAssets() {
			return fed;
		}
	}

	static String text(ListView list, int pos) {
		return ((TextView)list.getAdapter().getView(pos, null, list).findViewById(R.id.file_name)).getText().toString();
	}

	static int row(ListView list, String name) {
		for(int i = 0; i < list.getAdapter().getCount(); i++) {
			if(text(list, i).equals(name)) return i;
		}
		throw new AssertionError(name);
	}

	static void tap(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	static String title(Activity a) {
		return ((TextView)a.findViewById(R.id.titleText)).getText().toString();
	}

	@Test
	public void infoEntriesNeedSemicolonAndBothKeys() throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fed.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/basic/info"));
		zip.write("name=A,file=a.zip;;file=b.zip;name=C;name=D, file=d.zip;x,=y,name=E,file=e.zip;name=F,file=f.zip".getBytes());
		zip.close();
		fed = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(fed, apk.getPath());
		ListView list = (ListView)Robolectric.buildActivity(Fed.class).setup().get().findViewById(R.id.files);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("A", ((Map<?, ?>)list.getAdapter().getItem(0)).get("filename"));
		assertEquals("E", ((Map<?, ?>)list.getAdapter().getItem(1)).get("filename"));
	}
	@Test
	public void basicRowUnpacksArchiveAndOpensFileList() {
		QipuExplorerActivity a = Robolectric.buildActivity(QipuExplorerActivity.class).setup().get();
		ListView list = (ListView)a.findViewById(R.id.files);
		assertEquals("Short games", ((Map<?, ?>)list.getAdapter().getItem(1)).get("filename"));
		tap(list, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QipuFileListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(next.getStringExtra("arg_dir"), "more/game2.sgf").isFile());
	}

	@Test
	public void fileListClimbsFoldersAndOpensRecord() {
		QipuExplorerActivity e = Robolectric.buildActivity(QipuExplorerActivity.class).setup().get();
		tap((ListView)e.findViewById(R.id.files), 1);
		QipuFileListActivity a = Robolectric.buildActivity(QipuFileListActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		ListView list = (ListView)a.findViewById(R.id.files);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, row(list, "more"));
		assertEquals("Short games / more", title(a));
		tap(list, row(list, "game2.sgf"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(9, next.getIntExtra("mode", 0));
		assertTrue(next.getStringExtra("path").endsWith("/more/game2.sgf"));
		a.findViewById(R.id.back).performClick();
		assertEquals("Short games", title(a));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	static OpenQipuActivity pickRecord(StudyMenuActivity s, String name) throws Exception {
		File rec = new File(QipuFileHelper.getBaseDir(), name);
		rec.getParentFile().mkdirs();
		new FileOutputStream(rec).close();
		ListView menu = (ListView)s.findViewById(R.id.list);
		menu.getAdapter().getView(1, null, menu).findViewById(R.id.file_name).performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(OpenQipuActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(OpenQipuActivity.class, open).setup().get();
	}

	@Test
	public void playPageReturnsRecordThatStudyMenuPlays() throws Exception {
		StudyMenuActivity s = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
		OpenQipuActivity q = pickRecord(s, "mine/g.sgf");
		tap((ListView)q.findViewById(R.id.files), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		Intent data = shadowOf(q).getResultIntent();
		assertEquals(5, data.getIntExtra("mode", 0));
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		Intent play = shadowOf(s).getNextStartedActivity();
		assertEquals(GoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("path").endsWith("/mine/g.sgf"));
		assertEquals(5, play.getIntExtra("mode", 0));
	}

	@Test
	public void goneRecordToastsAndBackPopsPage() throws Exception {
		StudyMenuActivity s = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
		OpenQipuActivity q = pickRecord(s, "g.sgf");
		new File(QipuFileHelper.getBaseDir(), "g.sgf").delete();
		tap((ListView)q.findViewById(R.id.files), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(q.getString(R.string.download_qipu_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(q.isFinishing());
		q.findViewById(R.id.back).performClick();
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
	}

	@Test
	public void challengeRowExtractsExercises() {
		ChallengeMenuActivity m = Robolectric.buildActivity(ChallengeMenuActivity.class).setup().get();
		ListView menu = (ListView)m.findViewById(R.id.list);
		menu.getAdapter().getView(1, null, menu).findViewById(R.id.file_name).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ChallengeExerciseListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mid_level", next.getStringExtra("challenge_level"));
		assertEquals(3, new File(next.getStringExtra("extract_dir")).list().length);
	}

	static boolean open(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list).findViewById(R.id.file_name).isEnabled();
	}

	@Test
	public void resultOneUnlocksNextExerciseOnce() {
		ChallengeMenuActivity m = Robolectric.buildActivity(ChallengeMenuActivity.class).setup().get();
		ListView menu = (ListView)m.findViewById(R.id.list);
		menu.getAdapter().getView(0, null, menu).findViewById(R.id.file_name).performClick();
		ChallengeExerciseListActivity a = Robolectric.buildActivity(ChallengeExerciseListActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ListView list = (ListView)a.findViewById(R.id.list);
		assertTrue(open(list, 0));
		assertFalse(open(list, 1));
		list.getAdapter().getView(0, null, list).findViewById(R.id.file_name).performClick();
		Intent play = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(10, play.getIntExtra("mode", 0));
		shadowOf(a).receiveResult(play, Activity.RESULT_OK, null);
		assertFalse(open(list, 1));
		shadowOf(a).receiveResult(play, 1, null);
		assertTrue(open(list, 1));
		assertFalse(open(list, 2));
		assertEquals(0, PreferenceStore.getInstance().prefs.getInt("base_level", -1));
	}
}
