package com.valririo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valririo.R;
import com.valririo.util.PreferenceMapStore;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private GameServer server;
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The server accepts only accounts in this map; "alice" with "secret1" is the one good
		// login.
		server.users.put("alice", "secret1");
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// Also drops the static client connections so the next test does not reuse one bound to
		// this server.
		TestServer.stop(server);
	}

	private View login() {
		return activity.findViewById(R.id.login);
	}

	private void fill(String user, String password, String host) {
		((EditText) activity.findViewById(R.id.user)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.game_server)).setText(host);
	}

	@Test
	public void loginStoresUserAndPasswordAndStartsPlay() throws Exception {
		fill("alice", "secret1", "127.0.0.1");
		((CheckBox) activity.findViewById(R.id.storePassword)).setChecked(true);
		login().performClick();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Login finishes off the main thread; the test waits until the password map is stored
		// before checking the rest.
		TestServer.waitFor(() -> prefs.contains("pref_passwords"));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.valririo.network.PLAY", play.getAction());
		assertEquals("alice", prefs.getString("pref_user", null));
		// Passwords are kept as a map from user name to password under one key, read back with
		// PreferenceMapStore.
		assertEquals("secret1", PreferenceMapStore.load(prefs, "pref_passwords").get("alice"));
		// A successful login starts the PLAY action and finishes the login screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void badPasswordToastsAndEnablesLoginAgain() throws Exception {
		fill("alice", "wrong12", "127.0.0.1");
		login().performClick();
		// The button turns off while the request is in flight and comes back on after the failure.
		assertFalse(login().isEnabled());
		TestServer.waitFor(() -> login().isEnabled());
		assertEquals("login failure!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fieldsEnableLoginAndGuestNamesAreRefused() throws Exception {
		fill("guest7", "secret1", "");
		// An empty server field keeps login disabled even with user and password filled.
		assertFalse(login().isEnabled());
		((EditText) activity.findViewById(R.id.game_server)).setText("127.0.0.1");
		assertTrue(login().isEnabled());
		login().performClick();
		// Guest names are refused on the client before any connection, so NetworkHolder.client
		// stays null.
		assertEquals(activity.getString(R.string.guestUserErrorTip), ShadowToast.getTextOfLatestToast());
		assertNull(NetworkHolder.client);
	}

	@Test
	public void unreachableServerToastsAndDropsClient() throws Exception {
		// Closing the server before the guest click makes the connection fail; the activity then
		// clears NetworkHolder.client and shows a toast.
		server.close();
		activity.findViewById(R.id.guest).performClick();
		TestServer.waitFor(() -> NetworkHolder.client == null);
		assertEquals("fail to connect to server", ShadowToast.getTextOfLatestToast());
	}
}
