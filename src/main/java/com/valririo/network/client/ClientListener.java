/*
 * Implemented by the screen that owns a GameClient and set as its mListener.
 */
package com.valririo.network.client;

/** Login and connection events of a GameClient. */
public interface ClientListener {
	void onLoginResult(boolean success);

	void onConnectFailed();

	void onDisconnected();
}
