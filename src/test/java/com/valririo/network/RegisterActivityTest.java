/*
 * Robolectric tests run RegisterActivity against the same local GameServer as the login tests.
 * Field edits are checked as they are typed: error_msg shows the broken rule and the register
 * button is enabled only when none is broken. Registration goes over the network, so results are
 * awaited with TestServer.waitFor and read from toasts, the finishing state and the server's user
 * and statistics lists.
 */
package com.valririo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.valririo.R;
import com.valririo.go.ActivityLogger;
import com.valririo.network.client.RegisterClient;
import com.valririo.network.common.StatisticsData;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private GameServer server;
	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop(server);
	}

	private void fill(String user, String password, String confirm) {
		((EditText) activity.findViewById(R.id.user)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.passwordConfirm)).setText(confirm);
	}

	/**
	 * An error of 0 stands for no rule broken: empty message text and an enabled button.
	 */
	private void assertRule(int error) {
		TextView text = (TextView) activity.findViewById(R.id.error_msg);
		assertEquals(error == 0 ? "" : activity.getString(error), text.getText().toString());
		assertEquals(error == 0, activity.findViewById(R.id.register).isEnabled());
	}

	@Test
	public void fieldRules() {
		// Each case breaks one rule in turn: an empty user name, a password under six characters
		// ("short" has five), then a confirmation that differs.
		fill("", "secret1", "secret1");
		assertRule(R.string.error_username_empty);
		fill("bob", "short", "short");
		assertRule(R.string.error_password_less_than_6);
		fill("bob", "secret1", "secret2");
		assertRule(R.string.error_password_confirm);
		fill("bob", "secret1", "secret1");
		assertRule(0);
	}

	@Test
	public void registerSucceedsAndFinishes() throws Exception {
		fill("bob", "secret1", "secret1");
		activity.findViewById(R.id.register).performClick();
		TestServer.waitFor(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.reg_success), ShadowToast.getTextOfLatestToast());
		// The server now holds the new account with the typed password.
		assertEquals("secret1", server.users.get("bob"));
	}

	@Test
	public void existingUserIsRefused() throws Exception {
		// A user already in the server map makes registration fail with the "exists" toast, and
		// the screen stays open.
		server.users.put("bob", "other12");
		fill("bob", "secret1", "secret1");
		activity.findViewById(R.id.register).performClick();
		TestServer.waitFor(() -> activity.getString(R.string.reg_fail_user_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void activityLoggerSendsThroughOpenRegisterConnection() throws Exception {
		// Logged before any register connection exists; the test expects this op never to reach
		// the server.
		ActivityLogger.log(StatisticsData.OP_OPEN_QIPU);
		// Opens the shared register connection that later logs travel through.
		RegisterClient.getInstance();
		ActivityLogger.log(StatisticsData.OP_OPEN_NETWORK_PLAY);
		TestServer.waitFor(() -> server.statistics.size() > 0);
		// Exactly one record arrived, and it is the op logged after the connection opened.
		assertEquals(1, server.statistics.size());
		assertEquals(StatisticsData.OP_OPEN_NETWORK_PLAY, server.statistics.get(0).op);
	}
}
