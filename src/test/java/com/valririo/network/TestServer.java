/*
 * Shared setup for the network tests: start() runs a GameServer and points clients at it through a
 * system property and the "pref_server" preference, stop() closes it and clears the static client
 * connections, and waitFor() polls a condition while draining the Robolectric main looper.
 */
package com.valririo.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.valririo.network.client.GameClient;
import com.valririo.network.client.RegisterClient;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The game server stand-in on 127.0.0.1, "pref_server" and the port pointing at it. */
public final class TestServer {
	public static GameServer start() throws Exception {
		GameServer server = new GameServer(0);
		// Clients read their port from this property, so those made after start() reach this
		// server.
		System.setProperty(GameClient.PORT_PROPERTY, "" + server.getPort());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_server", "127.0.0.1").commit();
		return server;
	}

	public static void stop(GameServer server) throws Exception {
		server.close();
		// Both connections are static and outlive a test; resetting them to null makes the next
		// test open fresh ones.
		if (NetworkHolder.client != null) NetworkHolder.client.close();
		NetworkHolder.client = null;
		if (RegisterClient.connection != null) RegisterClient.connection.close();
		RegisterClient.connection = null;
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idles the main looper on each 10 ms pass so callbacks posted from network threads run;
		// fails with "timed out" after 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the condition holds runs anything posted alongside it, such as a
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
