/*
 * Robolectric checks of the start screens. They cover the main menu rows opening their screens,
 * the fallback for a bad komi preference at startup, the robot menu's level handling, and the file
 * list's extension filter. Rows are fetched with QipuTest's row helper and clicked, and the
 * started intents are read back from the activity's shadow.
 */
package com.valririo.go;

import static com.valririo.go.qipu.QipuTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.valririo.activity.SDcardFileListActivity;
import com.valririo.go.qipu.RobotMenuActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mainMenuRowsOpenTheirScreens() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = (ListView)a.findViewById(R.id.list);
		String[] screens = {"qipu.StudyMenuActivity", "qipu.ChallengeMenuActivity", "qipu.RobotMenuActivity",
				"network.NetworkMainMenu", "BTBoardConnectActivity"};
		// Rows 0 to 4 start the listed screens in order. The names are relative to
		// com.valririo.go.
		for(int i = 0; i < 5; i++) {
			row(l, i).performClick();
			assertEquals("com.valririo.go." + screens[i], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// One of the row clicks also started an activity for a result, with request code 2.
		assertEquals(2, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void badKomiFallsBackTo55() {
		// "six" cannot be read as a number. Running the application's onCreate again reloads the
		// settings from these preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("komi", "six").putInt("boardSize", 9).commit();
		((GoApplication)app).onCreate();
		// Komi falls back to 5.5, while the valid board size of 9 is still taken.
		assertEquals(5.5, ChallengeSettings.getInstance().komi.toDouble(), 0);
		assertEquals(9, ChallengeSettings.getInstance().boardSize);
	}

	@Test
	public void robotRowPlaysLevelAndRestoresItOnReturn() {
		ChallengeSettings.getInstance().level = 3;
		ActivityController<RobotMenuActivity> c = Robolectric.buildActivity(RobotMenuActivity.class).setup();
		// Row 2 sets level 7 for the game it starts in mode 8. After a pause and resume, the menu
		// puts back the level 3 it found.
		row((ListView)c.get().findViewById(R.id.list), 2).performClick();
		assertEquals(7, ChallengeSettings.getInstance().level);
		Intent play = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(GoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(8, play.getIntExtra("mode", 0));
		c.pause().resume();
		assertEquals(3, ChallengeSettings.getInstance().level);
	}

	@Test
	public void sdcardListShowsGivenExtension() throws Exception {
		File dir = app.getFilesDir();
		new File(dir, "a.sgf").createNewFile();
		new File(dir, "b.txt").createNewFile();
		Intent i = new Intent(app, SDcardFileListActivity.class).putExtra("intent_arg_path", dir.getPath())
				.putExtra("intent_arg_file_extension", "sgf");
		SDcardFileListActivity a = Robolectric.buildActivity(SDcardFileListActivity.class, i).setup().get();
		ListView l = (ListView)a.findViewById(com.valririo.R.id.files);
		// Of a.sgf and b.txt, only the file with the given extension is listed.
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("a.sgf", row(l, 0).getText().toString());
	}
}
