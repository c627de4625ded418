package com.valririo.network.client;

import android.os.Handler;

/** Registration through the game server. Compile-level only until issue "server". */
public class RegisterClient {
	public interface RegisterListener {
		void onRegisterResult(int result);
	}

	public static Object connection;
	public Handler handler;
	public RegisterListener registerListener;

	public static RegisterClient getInstance() {
		throw new UnsupportedOperationException("GAPS.md section 5");
	}
}
