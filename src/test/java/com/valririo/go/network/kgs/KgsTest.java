/*
 * Drives the Kgs client screens against a local KgsServer that has one test account. It covers
 * login outcomes and stored credentials, cancelling a login, the main activity's tabs, its poll
 * loop, back key and logout, and the play screen. The server's URL is written into the preferences
 * before each test so the client connects to it. KgsSession.current is static and shared, so setUp
 * clears it and tearDown closes any session a test left open. Replies arrive while the test runs,
 * so the tests wait with until, which advances the main looper and sleeps briefly until a
 * condition holds.
 */
package com.valririo.go.network.kgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.valririo.go.GameBoard;
import com.valririo.go.GoGame;
import com.valririo.go.R;
import com.valririo.util.PreferenceMapStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kgs.KgsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KgsTest {
	private KgsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new KgsServer(0);
		server.addAccount("alice", "secret");
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_kgs_server", server.url()).commit();
		// Clears any session left by an earlier test, because the field is static.
		KgsSession.current = null;
	}

	@After
	public void tearDown() {
		if (KgsSession.current != null) {
			// Any session left open is closed before the server stops.
			KgsSession.current.close();
		}
		server.stop();
	}

	/** Idles the main looper, a virtual 200 ms at a time, until the condition holds (5 s at most). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 250 rounds, which is 5 s of real sleep and 50 s of virtual looper time. The
		// real sleep lets the server and client make progress between rounds.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		// If time runs out, the condition is checked one last time and the test fails.
		assertTrue(condition.getAsBoolean());
	}

	private KgsLoginActivity loginScreen(String user, String password) {
		KgsLoginActivity a = Robolectric.buildActivity(KgsLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.user)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
		return a;
	}

	private void expectToast(int res) throws InterruptedException {
		// Waits until the latest toast shows the string with this resource id. An earlier toast
		// that a later one replaced no longer counts.
		until(() -> app.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		KgsLoginActivity a = loginScreen("alice", "secret");
		// Checking storePassword makes a successful login keep the password in the map stored
		// under pref_passwords, keyed by user name.
		a.findViewById(R.id.storePassword).performClick();
		a.findViewById(R.id.login).performClick();
		// The main activity shows up in the application's queue of started activities, so the test
		// waits on that queue and not on the login activity's.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(KgsMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		expectToast(R.string.login_success_user);
		assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_user", null));
		assertEquals("secret", PreferenceMapStore.load(PreferenceManager.getDefaultSharedPreferences(app), "pref_passwords").get("alice"));
	}

	@Test
	public void eachLoginFailureToastsItsString() throws Exception {
		KgsLoginActivity a = loginScreen("alice", "wrong");
		// Each failure has its own toast: a wrong password, an unknown user, and then a guest
		// login under a name that has an account.
		a.findViewById(R.id.login).performClick();
		expectToast(R.string.login_fail_bad_password);
		((EditText) a.findViewById(R.id.user)).setText("nobody");
		a.findViewById(R.id.login).performClick();
		expectToast(R.string.login_fail_no_such_user);
		((EditText) a.findViewById(R.id.user)).setText("alice");
		a.findViewById(R.id.guest).performClick();
		expectToast(R.string.login_fail_user_exists);
		assertNull(shadowOf(app).getNextStartedActivity());
		// After all three failures no activity has started and the login button is enabled again.
		assertTrue(a.findViewById(R.id.login).isEnabled());
	}

	@Test
	public void guestWithoutNameOrNetworkWarnsWithoutSession() throws Exception {
		KgsLoginActivity a = loginScreen("", "");
		a.findViewById(R.id.guest).performClick();
		expectToast(R.string.guest_no_name_warning);
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		((EditText) a.findViewById(R.id.user)).setText("guest1");
		a.findViewById(R.id.guest).performClick();
		expectToast(R.string.network_not_available);
		assertNull(KgsSession.current);
	}

	@Test
	public void cancellingProgressClosesSession() throws Exception {
		KgsLoginActivity a = loginScreen("alice", "secret");
		a.findViewById(R.id.login).performClick();
		KgsSession session = KgsSession.current;
		// Cancelling the progress dialog closes the session that the click created and clears the
		// static reference.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(session.closed);
		assertNull(KgsSession.current);
		// The real wait gives a late server reply time to arrive, and that reply must not open the
		// main activity.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private KgsMainActivity loggedInMain(String name) throws Exception {
		// Logs in without the login screen. The task is made the current session first, and a
		// client listener records each event's data until the wait sees a value.
		KgsLoginTask task = new KgsLoginTask(name, null);
		KgsSession.current = task;
		Object[] result = new Object[1];
		KgsClient.addListener(e -> result[0] = e.data);
		task.login();
		until(() -> result[0] != null);
		// The recorded data must be the login success value.
		assertEquals(org.b.c.b.j.LOGIN_SUCCESS, result[0]);
		// The main activity is built only after the login has succeeded.
		return Robolectric.buildActivity(KgsMainActivity.class).setup().get();
	}

	/**
	 * Returns the attached fragment of the given type, or fails with the type's simple name.
	 */
	private static <T extends Fragment> T tab(KgsMainActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	private static String rows(ListFragment f) {
		ListAdapter adapter = f.getListAdapter();
		StringBuilder s = new StringBuilder();
		// A fragment with no adapter yet reads as an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			s.append(adapter.getItem(i)).append('\n');
		}
		return s.toString();
	}

	@Test
	public void tabsShowServerNewsAndOpenGame() throws Exception {
		server.addGame("challenge", "bob", null, 13);
		KgsMainActivity a = loggedInMain("guest7");
		// The online list shows the logged-in guest alone. The game added before login appears as
		// the single row of the challenge tab.
		until(() -> rows(tab(a, KgsOnlineListFragment.class)).equals("guest7\n"));
		assertEquals("bob: 13x13\n", rows(tab(a, KgsChallengeFragment.class)));
		KgsActiveGamesFragment games = tab(a, KgsActiveGamesFragment.class);
		assertEquals("", rows(games));
		// A game added after the tabs are up, with one move played, must appear in the active
		// games list while the test waits. The row shows white first, then black, the size and the
		// move count.
		int id = server.addGame("ranked", "carol", "dave", 19);
		server.play(id, "black", 3, 3);
		until(() -> rows(games).equals("carol (W) – dave (B), 19x19, move 1\n"));
		// Clicking row 0 opens KgsPlayActivity with mode 2 and the server's game id.
		games.getListView().performItemClick(null, 0, 0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(KgsPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("mode", 0));
		assertEquals(id, play.getIntExtra("gameId", 0));
	}

	@Test
	public void resumingMainKeepsOnePollLoop() {
		int[] polls = new int[1];
		// A session whose loadArchiveNews only counts its calls, so the number of poll runs can be
		// read.
		KgsSession.current = new KgsSession() {
			@Override
			public void loadArchiveNews() {
				polls[0]++;
			}
		};
		// Two pause/resume pairs are followed by 1.5 s of looper time. A count of one shows that
		// resuming did not start extra loops.
		Robolectric.buildActivity(KgsMainActivity.class).setup().pause().resume().pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, polls[0]);
	}

	@Test
	public void backStepsTabsAndLogoutEndsSession() throws Exception {
		KgsMainActivity a = loggedInMain("guest8");
		KgsAccountFragment account = tab(a, KgsAccountFragment.class);
		until(() -> ((TextView) account.getView().findViewById(R.id.kgs_account_name)).getText().toString().equals("guest8 (guest)"));
		JazzyViewPager pager = a.findViewById(R.id.jazzy_pager);
		// From tab 2, back moves to tab 1 and keeps the activity open.
		pager.setCurrentItem(2);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(a.isFinishing());
		KgsSession session = KgsSession.current;
		// Logout closes the current session and finishes the main screen.
		account.getView().findViewById(R.id.kgs_logout).performClick();
		assertTrue(session.closed);
		assertTrue(a.isFinishing());
	}

	@Test
	public void openedGameShowsServerMoves() throws Exception {
		int id = server.addGame("free", "carol", "dave", 9);
		// One black move is played before the screen opens; the white move played after loading
		// must arrive while the screen is up.
		server.play(id, "black", 2, 2);
		loggedInMain("guest9");
		Intent intent = new Intent(app, KgsPlayActivity.class).putExtra("mode", 2).putExtra("gameId", id);
		KgsPlayActivity a = Robolectric.buildActivity(KgsPlayActivity.class, intent).setup().get();
		// The progress bar being hidden shows that the game has loaded.
		until(() -> a.findViewById(R.id.waitingProgressBar).getVisibility() == View.GONE);
		server.play(id, "white", 6, 5);
		TextView status = a.findViewById(R.id.board_status);
		// Waits until the status shows the board_position text formatted with 2, 2, 0, 0, after
		// the server's white move.
		until(() -> status.getText().toString().equals(app.getString(R.string.board_position, 2, 2, 0, 0)));
		// GameBoard's game field is read by reflection, because this test lives in another package
		// and cannot reach the field directly.
		Field field = GameBoard.class.getDeclaredField("game");
		field.setAccessible(true);
		GoGame game = (GoGame) field.get(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(9, game.getSize());
		assertEquals(GoGame.BLACK, game.getStone(2, 2));
		assertEquals(GoGame.WHITE, game.getStone(6, 5));
	}

	@Test
	public void playScreenNeedsSessionAndModeOneIsLocal() throws Exception {
		Intent local = new Intent(app, KgsPlayActivity.class).putExtra("mode", 1).putExtra("gameId", 13);
		// Mode 1 with no current session finishes at once. With a bare KgsSession the screen stays
		// open.
		assertTrue(Robolectric.buildActivity(KgsPlayActivity.class, local).setup().get().isFinishing());
		KgsSession.current = new KgsSession();
		KgsPlayActivity a = Robolectric.buildActivity(KgsPlayActivity.class, local).setup().get();
		assertFalse(a.isFinishing());
		ViewGroup buttons = a.findViewById(R.id.board_buttons);
		// Button 0 sets the status to the board_position text formatted with 1, 1, 0, 0.
		buttons.getChildAt(0).performClick();
		assertEquals(app.getString(R.string.board_position, 1, 1, 0, 0), ((TextView) a.findViewById(R.id.board_status)).getText().toString());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
