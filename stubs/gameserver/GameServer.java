package gameserver;

import com.valririo.network.common.Entity;
import com.valririo.network.common.GameData;
import com.valririo.network.common.PlayCommands;
import com.valririo.network.common.Point;
import com.valririo.network.common.RegData;
import com.valririo.network.common.StatisticsData;

import io.nadron.client.event.Event;
import io.nadron.client.event.Events;
import io.netty.buffer.ByteBuf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the own game server, listening on 127.0.0.1 (port 0 takes a free one). It speaks the
 * frames of the client session stand-in (ClientSession): logins of users (the in-memory table
 * `users`, which registration adds to) and of guests ("guest..." with password "guest") into the
 * rooms GoGameRoom, InterChessGameRoom, ChineseChessGameRoom and GobangGameRoom; registration
 * (RegData 1968 bytes, answered with a RegData.RESULT_ code); statistics (StatisticsData 1969 bytes,
 * kept in `statistics`); and in GoGameRoom a robot: each PLAY_MOVE of the user (a Point, null to
 * pass) is played for black on GNU Go (`gnugo --mode gtp`), answered AGREE with the user's entity
 * (REFUSE from the server when illegal), then GNU Go's move for white comes from the "robot" entity.
 */
public class GameServer implements Runnable, Closeable {
	public static final List<String> ROOMS = Arrays.asList("GoGameRoom", "InterChessGameRoom", "ChineseChessGameRoom", "GobangGameRoom");
	public static final Entity ROBOT = new Entity("robot", Entity.TYPE_GO);
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	public final List<StatisticsData> statistics = new CopyOnWriteArrayList<StatisticsData>();
	private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
	private final ServerSocket server;
	private final Thread acceptor = new Thread(this, "game server");

	public GameServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket s = server.accept();
				open.add(s);
				new Thread(() -> serve(s), "game server connection").start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		// The port stops listening only once the accepting thread has left accept(); a connection
		// it took meanwhile is in open by then.
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Closeable c : open) c.close();
	}

	private void serve(Socket socket) {
		Entity me = null;
		Robot robot = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true) {
				Object msg = ClientSession.decode(ClientSession.readFrame(in));
				if (msg instanceof ByteBuf) {
					ByteBuf buf = (ByteBuf) msg;
					int cmd = buf.getInt(buf.readerIndex());
					if (cmd == 1968) {
						RegData reg = RegData.deassemble(buf);
						RegData.UserInfo user = (RegData.UserInfo) reg.obj;
						int result = users.putIfAbsent(user.name, user.password) == null
								? RegData.RESULT_SUCCESS : RegData.RESULT_ERROR_USER_EXISTS;
						ClientSession.writeFrame(out, new RegData(1968, reg.subCmd, result).assemble());
					} else if (cmd == 1969) {
						statistics.add(StatisticsData.deassemble(buf));
					}
					continue;
				}
				Event event = (Event) msg;
				if (event.getType() == Events.LOG_IN) {
					String[] login = (String[]) event.getSource();
					int type = ROOMS.indexOf(login[2]);
					boolean ok = type >= 0 && (login[0].startsWith("guest") ? "guest".equals(login[1])
							: login[1].equals(users.get(login[0])));
					ClientSession.writeFrame(out, Events.event(login[0], ok ? Events.LOG_IN_SUCCESS : Events.LOG_IN_FAILURE));
					if (ok) {
						me = new Entity(login[0], type);
						ClientSession.writeFrame(out, Events.event(login[2], Events.GAME_ROOM_JOIN_SUCCESS));
					}
				} else if (me != null && me.getType() == Entity.TYPE_GO && event.getSource() instanceof GameData
						&& ((GameData) event.getSource()).cmd == PlayCommands.PLAY_MOVE) {
					if (robot == null) open.add(robot = new Robot());
					for (GameData answer : robot.answer(me, (Point) ((GameData) event.getSource()).obj)) {
						ClientSession.writeFrame(out, Events.event(answer, Events.SESSION_MESSAGE));
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// the connection ended
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			open.remove(socket);
			if (robot != null) {
				robot.close();
				open.remove(robot);
			}
		}
	}

	/** A 19x19 game on GNU Go over GTP; the user plays black. */
	private static final class Robot implements Closeable {
		private final Process process;
		private final BufferedReader reader;
		private final Writer writer;

		Robot() throws IOException {
			process = new ProcessBuilder(System.getProperty("gnugo", "/usr/games/gnugo"), "--mode", "gtp", "--level", "0").start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			writer = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			gtp("boardsize 19");
			gtp("clear_board");
		}

		/** The GTP answer's first line ("= D4", "? illegal move"). */
		private String gtp(String command) throws IOException {
			writer.write(command + "\n");
			writer.flush();
			String line, answer = null;
			while ((line = reader.readLine()) != null && !(line.isEmpty() && answer != null)) {
				if (answer == null && !line.isEmpty()) answer = line;
			}
			if (answer == null) throw new IOException("gnugo ended");
			return answer;
		}

		GameData[] answer(Entity user, Point move) throws IOException {
			if (!gtp("play black " + vertex(move)).startsWith("=")) {
				return new GameData[] {new GameData(PlayCommands.PLAY_MOVE, PlayCommands.REFUSE, move, null)};
			}
			String reply = gtp("genmove white").substring(1).trim().toUpperCase();
			GameData robotMove = reply.equals("RESIGN") ? new GameData(PlayCommands.RESIGN, PlayCommands.REQUEST, null, ROBOT)
					: new GameData(PlayCommands.PLAY_MOVE, PlayCommands.REQUEST, point(reply), ROBOT);
			return new GameData[] {new GameData(PlayCommands.PLAY_MOVE, PlayCommands.AGREE, move, user), robotMove};
		}

		/** Column letters skip I; rows count from 1 (as GoGameInfo parses them). */
		static String vertex(Point p) {
			return p == null ? "pass" : "" + (char) ('A' + p.x + (p.x >= 8 ? 1 : 0)) + (p.y + 1);
		}

		static Point point(String vertex) {
			if (vertex.equals("PASS")) return null;
			int x = vertex.charAt(0) - 'A';
			return new Point(x >= 9 ? x - 1 : x, Integer.parseInt(vertex.substring(1)) - 1);
		}

		@Override
		public void close() {
			process.destroy();
		}
	}
}
