package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for Flutter's event channel, delivering events in-process. */
public class EventChannel {
	/** Stand-in for the event sink. */
	public interface EventSink {
		void success(Object event);
	}

	/** Stand-in for the stream handler. */
	public interface StreamHandler {
		void onListen(Object arguments, EventSink sink);

		void onCancel(Object arguments);
	}

	private final DartExecutor messenger;
	private final String name;

	public EventChannel(DartExecutor messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	/** Sets the handler of this channel's stream. */
	public void setStreamHandler(StreamHandler handler) {
		messenger.setHandler(name, handler);
	}

	/** The listener's side: its sink gets the stream's events. */
	public void listen(Object arguments, EventSink sink) {
		// This stub calls onListen directly, while in Flutter listening starts from the Dart side
		// through the messenger.
		Object handler = messenger.getHandler(name);
		if (handler instanceof StreamHandler)
			((StreamHandler) handler).onListen(arguments, sink);
	}
}
