/*
 * A singleton event handler for a second server connection, used for registration and statistics.
 * getInstance blocks on a latch until onStart or onConnectFailed releases it. onStart publishes
 * the session in connection and onStop clears it, so the next getInstance reconnects. handler
 * sends each message's object over the open connection, and onDataIn turns replies into result
 * codes for registerListener.
 */
package com.valririo.network.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.valririo.go.GoApplication;
import com.valririo.network.common.RegData;
import com.valririo.network.common.StatisticsData;

import gameserver.ClientSession;

import io.nadron.client.event.Event;
import io.nadron.client.event.impl.AbstractSessionEventHandler;
import io.netty.buffer.ByteBuf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The register connection to the game server ("pref_server", port as GameClient's). getInstance()
 * opens it when none is open, waiting a few seconds for it. Messages to `handler`: what 1 sends its
 * RegData (the answer's RESULT_ code goes to registerListener), what 2 its StatisticsData.
 */
public class RegisterClient extends AbstractSessionEventHandler {
	public interface RegisterListener {
		void onRegisterResult(int result);
	}

	/** The open register connection, else null. */
	public static volatile ClientSession connection;
	private static RegisterClient instance;
	public Handler handler;
	public volatile RegisterListener registerListener;
	private ClientSession session;
	/**
	 * A new latch is made for each connect; its count of one lets await return as soon as the
	 * first start event arrives.
	 */
	private CountDownLatch started;

	public static synchronized RegisterClient getInstance() {
		if (instance == null) {
			instance = new RegisterClient();
		}
		// A dropped connection is reopened on the next call, keeping the same instance and
		// handler.
		if (connection == null) {
			instance.connect();
		}
		return instance;
	}

	private RegisterClient() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ClientSession open = connection;
				if (open != null) {
					// obj must be a RegData or a StatisticsData; any other type ends in a
					// ClassCastException.
					open.send(msg.obj instanceof RegData ? ((RegData) msg.obj).assemble() : ((StatisticsData) msg.obj).assemble());
				} else if (msg.what == 1) {
					result(RegData.RESULT_ERROR_NO_CONNECT);
				}
			}
		};
	}

	private void connect() {
		// The host comes from the pref_server preference, with a fixed fallback when it is unset.
		String host = PreferenceManager.getDefaultSharedPreferences(GoApplication.getInstance()).getString("pref_server", "203.0.113.10");
		started = new CountDownLatch(1);
		session = new ClientSession(host, Integer.getInteger(GameClient.PORT_PROPERTY, GameClient.DEFAULT_PORT), this);
		session.start();
		try {
			// The caller's thread waits here for up to three seconds, inside the synchronized
			// getInstance. On timeout, connection is still null, and messages sent meanwhile take
			// the no-connection path.
			started.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so the caller can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	private void result(int code) {
		RegisterListener listener = registerListener;
		if (listener != null) listener.onRegisterResult(code);
	}

	@Override
	public void onStart(Event event) {
		connection = session;
		started.countDown();
	}

	@Override
	public void onConnectFailed(Event event) {
		started.countDown();
	}

	@Override
	public void onDataIn(Event event) {
		if (event.getSource() instanceof ByteBuf) {
			RegData answer = RegData.deassemble((ByteBuf) event.getSource());
			// The answer's obj carries the result code as a Number.
			if (answer != null) result(((Number) answer.obj).intValue());
		}
	}

	@Override
	public void onStop(Event event) {
		connection = null;
	}
}
