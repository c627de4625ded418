/*
 * Logs in on the session's io thread: it sends LOGIN, then polls until a reply whose type starts
 * with LOGIN_ arrives, and posts that type as EVENT_LOGIN. Every polled message is also queued
 * with keep(), so LOGIN_SUCCESS and any room data reach the session state through loadPuzzleNews
 * later.
 */
package com.valririo.go.network.kgs;

import com.valririo.util.Logs;

import org.json.JSONObject;

import java.util.List;

/** Logs in to KGS by name and password, or as a guest by name alone (password null). */
public class KgsLoginTask extends KgsSession {
	private final String name;
	private final String password;

	public KgsLoginTask(String name, String password) {
		this.name = name;
		this.password = password;
	}

	/** Off the UI thread: sends LOGIN and waits for its answer, posted as event 0 with an org.b.c.b.j. */
	public void login() {
		io.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject m = message("LOGIN", "name", name, "locale", "en_US");
					// Without a password the message carries only name and locale, the guest form.
					if (password != null) {
						m.put("password", password);
					}
					send(m);
					String result = null;
					// At most 100 polls with a 100 ms sleep before each one but the first, so
					// about ten seconds plus request time; close() ends the loop early.
					for (int i = 0; result == null && i < 100 && !closed; i++) {
						if (i > 0) {
							Thread.sleep(100);
						}
						// kept, answer included, for the session to apply when it is polled
						List<JSONObject> news = receive();
						keep(news);
						for (JSONObject msg : news) {
							if (msg.optString("type").startsWith("LOGIN_")) {
								result = msg.optString("type");
							}
						}
					}
					// Without a LOGIN_ reply no event is posted at all; with several in one batch,
					// the last one's type is posted.
					if (result != null) {
						KgsClient.post(KgsClient.EVENT_LOGIN, org.b.c.b.j.valueOf(result));
					}
				} catch (Exception e) {
					Logs.w("KgsLoginTask", "login: " + e);
				}
			}
		});
	}
}
