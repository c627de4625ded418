/*
 * Keeps all state in memory and serves it under one lock: each HTTP request, and the addAccount,
 * addGame and play calls, run synchronized on the server, so queues, games and move lists change
 * one at a time. A request with no cookie, or with an unknown one, gets a fresh client and a new
 * cookie. A POST body is passed to receive, and a GET empties that client's queue. Game ids and
 * session cookies draw on the same counter.
 */
package kgs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the KGS Go server's JSON API, on 127.0.0.1: a client POSTs JSON messages to /json/access
 * ({"type":"LOGIN","name":..,"password":..,"locale":..}, JOIN_REQUEST, UNJOIN_REQUEST, LOGOUT) and a
 * GET returns {"messages":[...]}, all the server has queued for that client's session (cookie
 * JSESSIONID) since. Accounts, games and moves are added through addAccount, addGame and play.
 * One room (channel 0) holds the users online and the games; a game's channel id is its game id.
 * Run alone: java -cp target/classes:android-all.jar kgs.KgsServer [port]
 */
public class KgsServer implements HttpHandler {
	private static class Client {
		String name;
		boolean in;
		final List<JSONObject> queue = new ArrayList<JSONObject>();
		final Set<Integer> joined = new HashSet<Integer>();
	}

	private final HttpServer http;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Client> clients = new HashMap<String, Client>();
	private final Map<Integer, JSONObject> games = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONArray> moves = new HashMap<Integer, JSONArray>();
	private int nextId = 1;

	public KgsServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/json/access", this);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		KgsServer s = new KgsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/json/access";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addAccount(String name, String password) {
		accounts.put(name, password);
	}

	/** A game in the room: gameType "challenge" (black null: an open challenge), "free" or "ranked". */
	public synchronized int addGame(String gameType, String white, String black, int size) throws JSONException {
		int id = nextId++;
		JSONObject players = new JSONObject();
		if (black == null) {
			players.put("challengeCreator", user(white, false));
		} else {
			players.put("white", user(white, false)).put("black", user(black, false));
		}
		games.put(id, new JSONObject().put("channelId", id).put("gameType", gameType).put("size", size)
				.put("players", players).put("moveNum", 0));
		moves.put(id, new JSONArray());
		broadcast(null, gameList(id));
		return id;
	}

	/** Plays a move (color "black"/"white", 0-based x/y): GAME_UPDATE to those who joined the game. */
	public synchronized void play(int gameId, String color, int x, int y) throws JSONException {
		JSONArray list = moves.get(gameId);
		JSONObject event = new JSONObject().put("type", "PROP_GROUP_ADDED").put("nodeId", list.length() + 1)
				.put("props", new JSONArray().put(new JSONObject().put("name", "MOVE").put("color", color)
						.put("loc", new JSONObject().put("x", x).put("y", y))));
		list.put(event);
		games.get(gameId).put("moveNum", list.length());
		for (Client c : clients.values()) {
			if (c.in && c.joined.contains(gameId)) {
				c.queue.add(msg("GAME_UPDATE").put("channelId", gameId).put("sgfEvents", new JSONArray().put(event)));
			}
		}
		broadcast(null, gameList(gameId));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int code = 200;
		synchronized (this) {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Client c = cookie == null ? null : clients.get(cookie);
			if (c == null) {
				cookie = "JSESSIONID=" + nextId++;
				clients.put(cookie, c = new Client());
				ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
			}
			try {
				if (ex.getRequestMethod().equals("POST")) {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					receive(c, new JSONObject(body.toString("UTF-8")));
					out = new byte[0];
				} else {
					// A GET answers at once with whatever is queued, possibly an empty list,
					// whereas KGS holds the request until something arrives.
					out = new JSONObject().put("messages", new JSONArray(c.queue)).toString().getBytes("UTF-8");
					c.queue.clear();
				}
			} catch (JSONException e) {
				code = 400;
				out = e.toString().getBytes("UTF-8");
			}
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private void receive(Client c, JSONObject m) throws JSONException {
		String type = m.getString("type");
		if (type.equals("LOGIN")) {
			String name = m.getString("name");
			boolean guest = !m.has("password");
			String known = accounts.get(name);
			String result = guest ? (known != null ? "LOGIN_FAILED_USER_ALREADY_EXISTS" : "LOGIN_SUCCESS")
					: known == null ? "LOGIN_FAILED_NO_SUCH_USER"
					: !known.equals(m.getString("password")) ? "LOGIN_FAILED_BAD_PASSWORD" : "LOGIN_SUCCESS";
			if (!result.equals("LOGIN_SUCCESS")) {
				c.queue.add(msg(result));
				return;
			}
			c.name = name;
			c.in = true;
			c.queue.add(msg(result).put("you", user(name, guest)));
			broadcast(c, msg("USER_ADDED").put("channelId", 0).put("user", user(name, guest)));
			JSONArray users = new JSONArray();
			for (Client o : clients.values()) {
				if (o.in) {
					users.put(user(o.name, !accounts.containsKey(o.name)));
				}
			}
			c.queue.add(msg("ROOM_JOIN").put("channelId", 0).put("users", users)
					.put("games", new JSONArray(games.values())));
		} else if (!c.in) {
			return;
		} else if (type.equals("JOIN_REQUEST")) {
			int id = m.getInt("channelId");
			if (games.containsKey(id) && c.joined.add(id)) {
				c.queue.add(msg("GAME_JOIN").put("channelId", id).put("gameSummary", games.get(id))
						.put("sgfEvents", moves.get(id)));
			}
		} else if (type.equals("UNJOIN_REQUEST")) {
			c.joined.remove(m.getInt("channelId"));
		} else if (type.equals("LOGOUT")) {
			c.in = false;
			c.queue.add(msg("LOGOUT"));
			broadcast(c, msg("USER_REMOVED").put("channelId", 0).put("user", user(c.name, false)));
		}
	}

	private void broadcast(Client except, JSONObject m) {
		for (Client o : clients.values()) {
			if (o.in && o != except) {
				o.queue.add(m);
			}
		}
	}

	private JSONObject gameList(int id) throws JSONException {
		return msg("GAME_LIST").put("channelId", 0).put("games", new JSONArray().put(games.get(id)));
	}

	private static JSONObject user(String name, boolean guest) throws JSONException {
		return new JSONObject().put("name", name).put("flags", guest ? "g" : "");
	}

	private static JSONObject msg(String type) throws JSONException {
		return new JSONObject().put("type", type);
	}
}
