package io.a.a.c.a;

/**
 * Stand-in for the network library's session event handler: a session (io.a.a.c.b_2) calls these
 * on its reader thread. The base does nothing.
 */
public class a_2 {
	public void onDataIn(io.a.a.c.a_2 event) {
	}

	public void onLoginSuccess(io.a.a.c.a_2 event) {
	}

	public void onGameRoomJoin(io.a.a.c.a_2 event) {
	}

	public void onLoginFailure(io.a.a.c.a_2 event) {
	}

	public void onStart(io.a.a.c.a_2 event) {
	}

	public void onStop(io.a.a.c.a_2 event) {
	}

	public void onConnectFailed(io.a.a.c.a_2 event) {
	}

	public void onDisconnect(io.a.a.c.a_2 event) {
	}
}
