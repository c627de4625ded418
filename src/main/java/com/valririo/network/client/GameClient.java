/*
 * Wraps one ClientSession. The constructor builds the session and posts its start. sendMove sends
 * a PLAY_MOVE request from mEntity. ChessSessionEventHandler calls the package-private handle
 * methods, which forward to gameListener. The listeners are volatile and each is read once into a
 * local, so a listener cleared on another thread between the check and the call is never called as
 * null.
 */
package com.valririo.network.client;

import android.os.Handler;
import android.os.Looper;

import com.valririo.network.common.Entity;
import com.valririo.network.common.GameData;
import com.valririo.network.common.PlayCommands;

import gameserver.ClientSession;

import io.nadron.client.event.Events;

/**
 * A connection to the game server at loginInfo[3], on the port of the system property
 * PORT_PROPERTY (DEFAULT_PORT when unset). It logs in as loginInfo[0] with password loginInfo[1]
 * to the room loginInfo[2] and reports through ChessSessionEventHandler: login and connection
 * events to mListener, incoming GameData to gameListener. The connection starts from the main
 * looper, after the creating screen has set its listener.
 */
public class GameClient {
	public static final String PORT_PROPERTY = "com.valririo.network.port";
	public static final int DEFAULT_PORT = 9123;

	/** Incoming GameData by sender; called on the connection's thread. */
	public interface GameListener {
		void onServerData(GameData data);

		void onOwnData(GameData data);

		void onOtherData(GameData data);
	}

	public volatile ClientListener mListener;
	public volatile GameListener gameListener;
	public Entity mEntity;
	final ChessSessionEventHandler handler = new ChessSessionEventHandler(this);
	private final ClientSession session;

	public GameClient(int gameType, final String[] loginInfo) {
		// A gameType outside the TYPE_CHESS to TYPE_GOBANG range becomes TYPE_GO.
		mEntity = new Entity(loginInfo[0], gameType >= Entity.TYPE_CHESS && gameType <= Entity.TYPE_GOBANG ? gameType : Entity.TYPE_GO);
		// Integer.getInteger reads a Java system property, not an environment variable, and falls
		// back to DEFAULT_PORT when the property is missing or not a number.
		session = new ClientSession(loginInfo[3], Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT), handler);
		// When the client is built on the main thread, this post runs only after the current
		// message, so listeners must be set within that same message to see the first events.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				session.start(loginInfo[0], loginInfo[1], loginInfo[2]);
			}
		});
	}

	/** Sends a move of this client's entity: a Point, or null to pass. */
	public void sendMove(Object move) {
		session.send(Events.event(new GameData(PlayCommands.PLAY_MOVE, PlayCommands.REQUEST, move, mEntity), Events.SESSION_MESSAGE));
	}

	public void close() {
		session.close();
	}

	void handleServerData(GameData data) {
		GameListener listener = gameListener;
		if (listener != null) listener.onServerData(data);
	}

	void handleOwnData(GameData data) {
		GameListener listener = gameListener;
		if (listener != null) listener.onOwnData(data);
	}

	void handleOtherData(GameData data) {
		GameListener listener = gameListener;
		if (listener != null) listener.onOtherData(data);
	}
}
