/*
 * Plays a short game against a robot opponent over the network, with a TestServer game server
 * started before each test and stopped after it. RobotPlayActivity connects on start and puts a
 * RobotGameView into its content once connected. The test then taps moves and waits for the
 * robot's replies. The failure tests check that a refused connection or a missing network shows a
 * toast, finishes the activity and leaves NetworkHolder.client null.
 */
package com.valririo.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valririo.go.network.robot.RobotGameView;
import com.valririo.go.network.robot.RobotPlayActivity;
import com.valririo.network.NetworkHolder;
import com.valririo.network.TestServer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RobotPlayTest {
	/**
	 * A new server is started for each test, so no game carries over between tests.
	 */
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop(server);
	}

	@Test
	public void guestPlaysMovesTheRobotAnswersAndBackCloses() throws Exception {
		ActivityController<RobotPlayActivity> controller = Robolectric.buildActivity(RobotPlayActivity.class).setup();
		RobotPlayActivity a = controller.get();
		final ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// Polls with TestServer.waitFor until the robot's board is the first child of the content
		// view.
		TestServer.waitFor(() -> content.getChildAt(0) instanceof RobotGameView);
		assertFalse(a.isFinishing()); // closing the connect dialog is no cancel by the user
		final GameBoard b = (GameBoard) content.getChildAt(0);
		// 190 px at 10 px a point, which is the scale the tap arithmetic below assumes.
		b.boardView.layout(0, 0, 190, 190);
		b.boardView.surfaceChanged(b.boardView.getHolder(), 0, 190, 190);
		int[][] moves = {{3, 15}, {0, 0}}; // the robot plays no first-line corner in the opening
		for (int i = 0; i < moves.length; i++) {
			// Each round adds the user's move and the robot's answer, so round i waits for move 2i
			// + 2, that is 2 and then 4.
			int px = moves[i][0] * 10 + 5, py = moves[i][1] * 10 + 5, n = 2 * i + 2;
			long t = SystemClock.uptimeMillis();
			b.boardView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
			b.boardView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
			TestServer.waitFor(() -> b.game.getMoveNumber() == n);
			assertEquals(GoGame.BLACK, b.game.getStone(moves[i][0], moves[i][1]));
			// The last move on the board is white's, which shows the robot has answered.
			assertEquals(GoGame.WHITE, b.game.getPosition().color);
		}
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Taking the activity through destroy must drop the shared network client.
		controller.pause().stop().destroy();
		assertNull(NetworkHolder.client);
	}

	@Test
	public void connectFailureToastsAndFinishes() throws Exception {
		// The server is stopped first, so the connect attempt fails and the activity finishes on
		// its own after a while.
		TestServer.stop(server);
		RobotPlayActivity a = Robolectric.buildActivity(RobotPlayActivity.class).setup().get();
		TestServer.waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.network_robot_connect_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkToastsAndFinishes() {
		// With no active network, the toast and the finish are already there right after setup,
		// with no waiting.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		RobotPlayActivity a = Robolectric.buildActivity(RobotPlayActivity.class).setup().get();
		assertEquals(a.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertNull(NetworkHolder.client);
	}
}
