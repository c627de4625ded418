package com.valririo.network.client;

import com.valririo.network.common.Entity;
import com.valririo.network.common.GameData;

/** A connection to the game server. Compile-level only until issue "server". */
public class GameClient {
	public ClientListener mListener;
	public Object gameListener;
	public Entity mEntity;

	public GameClient(int gameType, String[] loginInfo) {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}

	public void close() {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}

	void handleServerData(GameData data) {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}

	void handleOwnData(GameData data) {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}

	void handleOtherData(GameData data) {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}
}
