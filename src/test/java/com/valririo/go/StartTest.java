package com.valririo.go;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.activity.SDcardFileListActivity;
import com.valririo.go.network.NetworkMainMenu;
import com.valririo.go.qipu.ChallengeMenuActivity;
import com.valririo.go.qipu.RobotMenuActivity;
import com.valririo.go.qipu.StudyMenuActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static void click(ListView list, int pos) {
		list.getAdapter().getView(pos, null, list).findViewById(R.id.file_name).performClick();
	}

	@Test
	public void mainMenuRowsOpenTheirScreens() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView)a.findViewById(R.id.list);
		Class<?>[] screens = {StudyMenuActivity.class, ChallengeMenuActivity.class, RobotMenuActivity.class,
				NetworkMainMenu.class, BTBoardConnectActivity.class};
		assertEquals(screens.length, list.getAdapter().getCount());
		for(int i = 0; i < screens.length; i++) {
			click(list, i);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(2, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void badKomiFallsBackTo55() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("komi", "six").putInt("boardSize", 9).commit();
		((GoApplication)RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(5.5, ChallengeSettings.getInstance().komi.value, 0);
		assertEquals(9, ChallengeSettings.getInstance().boardSize);
	}

	@Test
	public void robotRowPlaysLevelAndRestoresItOnReturn() {
		ChallengeSettings.getInstance().level = 3;
		ActivityController<RobotMenuActivity> c = Robolectric.buildActivity(RobotMenuActivity.class).setup();
		click((ListView)c.get().findViewById(R.id.list), 2);
		assertEquals(7, ChallengeSettings.getInstance().level);
		Intent play = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(GoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(8, play.getIntExtra("mode", 0));
		c.pause().resume();
		assertEquals(3, ChallengeSettings.getInstance().level);
	}

	@Test
	public void sdcardListShowsFilesOfGivenExtension() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		new File(dir, "a.sgf").createNewFile();
		new File(dir, "b.txt").createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDcardFileListActivity.class)
				.putExtra("intent_arg_path", dir.getPath()).putExtra("intent_arg_file_extension", "sgf")
				.putExtra("intent_arg_title_res", "Records").putExtra("intent_arg_file_res", R.drawable.file);
		SDcardFileListActivity a = Robolectric.buildActivity(SDcardFileListActivity.class, intent).setup().get();
		ListView list = (ListView)a.findViewById(com.valririo.R.id.files);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("a.sgf", ((TextView)list.getAdapter().getView(0, null, list).findViewById(R.id.file_name)).getText().toString());
		assertEquals("Records", ((TextView)a.findViewById(R.id.titleText)).getText().toString());
	}
}
