/*
 * Holds one client session with the KGS JSON API. All network work runs in order on the single io
 * thread. Fetched messages wait in inbox until loadPuzzleNews, on the main thread, applies each
 * one to you, users and games and then delivers it to KgsClient listeners, so listeners always see
 * the state already updated. The cookie from responses goes with every later request.
 */
package com.valririo.go.network.kgs;

import android.preference.PreferenceManager;

import com.valririo.go.GoApplication;
import com.valririo.util.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A session with the KGS server's JSON API: messages are POSTed to the server URL, and a GET returns
 * {"messages":[...]}, what the server has sent since. The URL is the preference "pref_kgs_server"
 * (default: the system property "kgs.server", else a server on this machine).
 */
public class KgsSession {
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/json/access";
	/**
	 * The session the screens read; logout sets it back to null.
	 */
	public static KgsSession current;
	/**
	 * Set by close() or by an applied LOGOUT message, and read from the io thread, hence volatile.
	 */
	public volatile boolean closed;

	/** The state the server has told of: the user logged in, users online, games by channel id. */
	public String you;
	public boolean guest;
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	public final Map<Integer, JSONObject> games = new LinkedHashMap<Integer, JSONObject>();

	/**
	 * A single thread, so requests, polls and the logout go out in the order they were queued, and
	 * cookie is only written there.
	 */
	protected final ExecutorService io = Executors.newSingleThreadExecutor();
	private final String url;
	/**
	 * Only the part of the Set-Cookie header before the first ';', e.g. "id=7" from "id=7;
	 * Path=/".
	 */
	private String cookie;
	/**
	 * Filled on the io thread and drained on the main thread, so both sides lock it.
	 */
	private final List<JSONObject> inbox = new ArrayList<JSONObject>();
	/**
	 * Keeps at most one fetch queued; calls made while one is pending do nothing.
	 */
	private volatile boolean fetching;

	public KgsSession() {
		url = PreferenceManager.getDefaultSharedPreferences(GoApplication.getInstance())
				.getString("pref_kgs_server", System.getProperty("kgs.server", DEFAULT_SERVER));
	}

	public void close() {
		if (closed) {
			return;
		}
		// Set at once, so request() and loadArchiveNews() stop queuing work before the logout
		// runs.
		closed = true;
		io.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// LOGOUT only goes out if the server ever set a cookie.
					if (cookie != null) {
						send(message("LOGOUT"));
					}
				} catch (Exception e) {
					Logs.w("KgsSession", "logout: " + e);
				}
			}
		});
		// shutdown still runs the queued tasks, the logout included, but accepts no new ones.
		io.shutdown();
	}

	/** Fetches, off the UI thread, what the server has sent; loadPuzzleNews hands it on. */
	public void loadArchiveNews() {
		if (closed || fetching) {
			return;
		}
		fetching = true;
		io.execute(new Runnable() {
			@Override
			public void run() {
				try {
					keep(receive());
				} catch (Exception e) {
					Logs.w("KgsSession", "fetch: " + e);
				} finally {
					// Cleared even when the fetch fails; otherwise no later fetch could start.
					fetching = false;
				}
			}
		});
	}

	/** On the main thread: applies the fetched messages to the session and hands each on as an event. */
	public void loadPuzzleNews() {
		List<JSONObject> news;
		// Copy and clear under the lock, then work outside it, so listeners never hold up the io
		// thread's keep().
		synchronized (inbox) {
			news = new ArrayList<JSONObject>(inbox);
			inbox.clear();
		}
		for (JSONObject m : news) {
			// apply comes before deliver because listeners read the session and must find this
			// message already in it.
			apply(m);
			KgsClient.deliver(new KgsClient(KgsClient.EVENT_MESSAGE, m));
		}
	}

	/** Sends a message off the UI thread. */
	public void request(final JSONObject message) {
		if (closed) {
			return;
		}
		io.execute(new Runnable() {
			@Override
			public void run() {
				try {
					send(message);
				} catch (IOException e) {
					Logs.w("KgsSession", "send: " + e);
				}
			}
		});
	}

	/**
	 * Builds a message from alternating keys and values, e.g. message("JOIN_REQUEST", "channelId",
	 * 5) gives {"type":"JOIN_REQUEST","channelId":5}; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static JSONObject message(String type, Object... keysAndValues) {
		JSONObject m = new JSONObject();
		try {
			m.put("type", type);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				m.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// A value JSONObject refuses, such as NaN, becomes an unchecked exception for the
			// caller.
			throw new IllegalArgumentException(e);
		}
		return m;
	}

	protected void keep(List<JSONObject> messages) {
		synchronized (inbox) {
			inbox.addAll(messages);
		}
	}

	private void apply(JSONObject m) {
		String type = m.optString("type");
		if (type.equals("LOGIN_SUCCESS")) {
			JSONObject y = m.optJSONObject("you");
			you = y.optString("name");
			// A flags string containing g marks a guest account.
			guest = y.optString("flags").contains("g");
		} else if (type.equals("ROOM_JOIN")) {
			// A room join brings the full user and game lists, while later messages add or remove
			// single entries.
			putUsers(m.optJSONArray("users"));
			putGames(m.optJSONArray("games"));
		} else if (type.equals("USER_ADDED")) {
			putUsers(new JSONArray().put(m.optJSONObject("user")));
		} else if (type.equals("USER_REMOVED")) {
			users.remove(m.optJSONObject("user").optString("name"));
		} else if (type.equals("GAME_LIST")) {
			putGames(m.optJSONArray("games"));
		} else if (type.equals("GAME_CONTAINER_REMOVE_GAME")) {
			// Uses the same integer key that putGames took from channelId, here read from gameId.
			games.remove(m.optInt("gameId"));
		} else if (type.equals("LOGOUT")) {
			closed = true;
		}
	}

	private void putUsers(JSONArray a) {
		for (int i = 0; a != null && i < a.length(); i++) {
			// A repeated name or channel id replaces its entry and keeps that entry's place in the
			// LinkedHashMap order.
			users.put(a.optJSONObject(i).optString("name"), a.optJSONObject(i));
		}
	}

	private void putGames(JSONArray a) {
		for (int i = 0; a != null && i < a.length(); i++) {
			games.put(a.optJSONObject(i).optInt("channelId"), a.optJSONObject(i));
		}
	}

	protected void send(JSONObject message) throws IOException {
		HttpURLConnection c = open("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(message.toString().getBytes("UTF-8"));
		out.close();
		// The response body is discarded, but read() still checks the status and picks up any new
		// cookie.
		read(c);
	}

	protected List<JSONObject> receive() throws IOException, JSONException {
		// A response without a messages array yields an empty list.
		JSONArray a = new JSONObject(read(open("GET"))).optJSONArray("messages");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private HttpURLConnection open(String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// Connecting gives up after 5 s and reading after 30 s; both timeouts surface as
		// IOException.
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	private String read(HttpURLConnection c) throws IOException {
		try {
			// Any status other than 200 throws, and the finally still disconnects.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			String setCookie = c.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
