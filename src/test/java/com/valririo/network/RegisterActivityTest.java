package com.valririo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.valririo.R;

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

	private void assertRule(int error) {
		assertEquals(error == 0 ? "" : activity.getString(error), ((TextView) activity.findViewById(R.id.error_msg)).getText().toString());
		assertEquals(error == 0, activity.findViewById(R.id.register).isEnabled());
	}

	@Test
	public void fieldRules() {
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
		TestServer.waitFor(() -> activity.getString(R.string.reg_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("secret1", server.users.get("bob"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void existingUserIsRefused() throws Exception {
		server.users.put("bob", "other12");
		fill("bob", "secret1", "secret1");
		activity.findViewById(R.id.register).performClick();
		TestServer.waitFor(() -> activity.getString(R.string.reg_fail_user_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("other12", server.users.get("bob"));
		assertFalse(activity.isFinishing());
	}
}
