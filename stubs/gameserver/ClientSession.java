package gameserver;

import io.nadron.client.app.impl.DefaultSession;
import io.nadron.client.event.Event;
import io.nadron.client.event.Events;
import io.nadron.client.event.impl.AbstractSessionEventHandler;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the network library's client session, speaking to the game server stand-in: a TCP
 * connection to host:port with a reader thread and a writer thread. Each frame is an int length,
 * then that many bytes: a Java-serialized library Event, or raw bytes (a ByteBuf is sent as is, and
 * raw bytes come to onDataIn as the source of a SESSION_MESSAGE event).
 * The handler gets onStart once connected (else onConnectFailed), then onLoginSuccess or
 * onLoginFailure, onGameRoomJoin and onDataIn as messages come, onDisconnect when the connection
 * drops without close(), and onStop when the session ends.
 */
public class ClientSession implements Runnable {
	private final String host;
	private final int port;
	private final AbstractSessionEventHandler handler;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile Socket socket;
	private volatile DataOutputStream out;
	private volatile boolean closed;
	private String[] login;

	public ClientSession(String host, int port, AbstractSessionEventHandler handler) {
		this.host = host;
		this.port = port;
		this.handler = handler;
		// the library's session state, which the handler's onStart and onStop mark writeable or not
		handler.setSession(new DefaultSession.SessionBuilder().build());
	}

	/** Connects on a thread of its own; given {user, password, room} it logs in once connected. */
	public void start(String... login) {
		if (closed) return;
		this.login = login.length == 0 ? null : login;
		new Thread(this, "session " + host + ":" + port).start();
	}

	@Override
	public void run() {
		DataInputStream in;
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			socket = s;
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			if (closed) s.close();
		} catch (IOException e) {
			writer.shutdown();
			handler.onConnectFailed(Events.event(e, Events.CONNECT_FAILED));
			return;
		}
		handler.onStart(Events.event(null, Events.START));
		if (login != null) send(Events.event(login, Events.LOG_IN));
		try {
			while (true) {
				Object msg = decode(readFrame(in));
				if (!(msg instanceof Event)) {
					handler.onDataIn(Events.event(msg, Events.SESSION_MESSAGE));
					continue;
				}
				Event event = (Event) msg;
				switch (event.getType()) {
				case Events.LOG_IN_SUCCESS: handler.onLoginSuccess(event); break;
				case Events.LOG_IN_FAILURE: handler.onLoginFailure(event); break;
				case Events.GAME_ROOM_JOIN_SUCCESS: handler.onGameRoomJoin(event); break;
				default: handler.onDataIn(event);
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// the connection ended
		}
		if (!closed) handler.onDisconnect(Events.event(null, Events.DISCONNECT));
		close();
		handler.onStop(Events.event(null, Events.STOP));
	}

	/** Queues a message (an Event, or a ByteBuf sent as raw bytes); dropped once closed. */
	public void send(final Object msg) {
		try {
			writer.execute(() -> {
				try {
					if (out != null) writeFrame(out, msg);
				} catch (IOException e) {
					try {
						socket.close();
					} catch (IOException ignored) {
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// closed
		}
	}

	public void close() {
		closed = true;
		writer.shutdown();
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
		}
	}

	public static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return frame;
	}

	public static void writeFrame(DataOutputStream out, Object msg) throws IOException {
		byte[] frame;
		if (msg instanceof ByteBuf) {
			ByteBuf buf = (ByteBuf) msg;
			frame = new byte[buf.readableBytes()];
			buf.getBytes(buf.readerIndex(), frame);
		} else {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream objects = new ObjectOutputStream(bytes);
			objects.writeObject(msg);
			objects.close();
			frame = bytes.toByteArray();
		}
		synchronized (out) {
			out.writeInt(frame.length);
			out.write(frame);
			out.flush();
		}
	}

	/** A serialized object (stream magic 0xACED), or else the raw bytes as a ByteBuf. */
	public static Object decode(byte[] frame) throws IOException, ClassNotFoundException {
		if (frame.length > 1 && frame[0] == (byte) 0xAC && frame[1] == (byte) 0xED) {
			return new ObjectInputStream(new ByteArrayInputStream(frame)).readObject();
		}
		return Unpooled.wrappedBuffer(frame);
	}
}
