/*
 * Checks that GameClient's session handler sorts incoming GameData by its sender entity and passes
 * each one to the matching GameListener callback, in arrival order.
 */
package com.valririo.network.client;

import static org.junit.Assert.assertEquals;

import com.valririo.network.common.Entity;
import com.valririo.network.common.GameData;

import io.nadron.client.event.Events;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChessSessionEventHandlerTest {
	@Test
	public void routesGameDataBySender() {
		final List<String> seen = new ArrayList<String>();
		// The first entry, "me", is the id a sender must match for data to count as own.
		GameClient client = new GameClient(0, new String[] {"me", "pw", "GoGameRoom", "127.0.0.1"});
		client.gameListener = new GameClient.GameListener() {
			public void onServerData(GameData data) { seen.add("server " + data.obj); }
			public void onOwnData(GameData data) { seen.add("own " + data.obj); }
			public void onOtherData(GameData data) { seen.add("other " + data.obj); }
		};
		// Data with no sender entity counts as coming from the server.
		client.handler.onDataIn(Events.event(new GameData(4, 0, 1, null), Events.SESSION_MESSAGE));
		client.handler.onDataIn(Events.event(new GameData(4, 0, 2, new Entity("me", Entity.TYPE_GO)), Events.SESSION_MESSAGE));
		// Any other sender id, here "robot", goes to onOtherData.
		client.handler.onDataIn(Events.event(new GameData(4, 0, 3, new Entity("robot", Entity.TYPE_GO)), Events.SESSION_MESSAGE));
		assertEquals("[server 1, own 2, other 3]", seen.toString());
		client.close();
	}
}
