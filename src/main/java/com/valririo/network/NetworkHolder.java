/*
 * A static slot for the current GameClient, null until a screen stores one.
 */
package com.valririo.network;

import com.valririo.network.client.GameClient;

/** The open connection to the game server. */
public class NetworkHolder {
	public static GameClient client;
}
