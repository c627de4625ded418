/*
 * Receives client session events from the nadron library and forwards them to a GameClient.
 * Incoming GameData is routed by its sender entity. Login results, connection failures and
 * disconnects go to the client's listener when one is set. Each override calls the superclass
 * handler before doing its own work.
 */
package com.valririo.network.client;

import com.valririo.network.common.GameData;
import com.valririo.util.Logs;

import io.nadron.client.event.Event;
import io.nadron.client.event.impl.AbstractSessionEventHandler;

public class ChessSessionEventHandler extends AbstractSessionEventHandler {
	private static final String TAG = "ChessSessionEventHandler";

	/**
	 * Set once in the constructor and read on every callback, so it must not be null.
	 */
	private GameClient mClient;

	public ChessSessionEventHandler(GameClient client) {
		mClient = client;
	}

	@Override
	public void onDataIn(Event theChessMessage) {
		Logs.i(TAG, "onDataIn() " + theChessMessage);
		// An event whose source is null or is not a GameData is logged and then dropped.
		if (theChessMessage.getSource() != null) {
			if (theChessMessage.getSource() instanceof GameData) {
				GameData message = (GameData) theChessMessage.getSource();
				Logs.i(TAG, "onDataIn(), entity:" + message.entity);
				// dispatch by sender: none, the client's own entity, or another entity
				if (message.entity == null) {
					mClient.handleServerData(message);
				} else {
					// Entity.equals compares ids only, so a message carrying a copy of this
					// client's entity with a different desk or record still counts as own data. A
					// null mEntity never matches, so the message goes to handleOtherData.
					if (message.entity.equals(mClient.mEntity)) {
						mClient.handleOwnData(message);
					} else {
						mClient.handleOtherData(message);
					}
				}
			}
		}
	}

	@Override
	public void onLoginSuccess(Event theChessMessage) {
		super.onLoginSuccess(theChessMessage);
		Logs.i(TAG, "onLoginSuccess");
		// The listener is optional; with none set, the login result is only logged.
		if (mClient.mListener != null) {
			mClient.mListener.onLoginResult(true);
		}
	}

	@Override
	public void onGameRoomJoin(Event theChessMessage) {
		super.onGameRoomJoin(theChessMessage);
	}

	@Override
	public void onLoginFailure(Event theChessMessage) {
		super.onLoginFailure(theChessMessage);
		Logs.i(TAG, "onLoginFailure");
		if (mClient.mListener != null) {
			mClient.mListener.onLoginResult(false);
		}
	}

	@Override
	public void onStart(Event theChessMessage) {
		super.onStart(theChessMessage);
		Logs.i(TAG, "onStart");
	}

	@Override
	public void onStop(Event theChessMessage) {
		super.onStop(theChessMessage);
		Logs.i(TAG, "onStop");
	}

	@Override
	public void onConnectFailed(Event theChessMessage) {
		super.onConnectFailed(theChessMessage);
		Logs.i(TAG, "onConnectFailed");
		if (mClient.mListener != null) {
			mClient.mListener.onConnectFailed();
		}
	}

	@Override
	public void onDisconnect(Event theChessMessage) {
		super.onDisconnect(theChessMessage);
		Logs.i(TAG, "onDisconnect");
		if (mClient.mListener != null) {
			mClient.mListener.onDisconnected();
		}
	}
}
