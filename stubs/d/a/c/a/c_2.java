package d.a.c.a;

import io.flutter.embedding.engine.e.a_2;

/** Stand-in for Flutter's event channel (EventChannel), delivering events in-process. */
public class c_2 {
	/** Stand-in for the event sink. */
	public interface b_2 {
		void a(Object event);
	}

	/** Stand-in for the stream handler. */
	public interface d_2 {
		void onListen(Object arguments, b_2 sink);

		void onCancel(Object arguments);
	}

	private final a_2 messenger;
	private final String name;

	public c_2(a_2 messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	/** Sets the handler of this channel's stream. */
	public void a(d_2 handler) {
		messenger.setHandler(name, handler);
	}

	/** The listener's side: its sink gets the stream's events. */
	public void listen(Object arguments, b_2 sink) {
		Object handler = messenger.getHandler(name);
		if (handler instanceof d_2)
			((d_2) handler).onListen(arguments, sink);
	}
}
