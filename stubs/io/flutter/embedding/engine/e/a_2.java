package io.flutter.embedding.engine.e;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's binary messenger (the Dart executor): keeps each channel's
 * handler by channel name, so both sides of a channel meet in-process.
 */
public class a_2 {
	private final Map<String, Object> handlers = new HashMap<String, Object>();

	public synchronized void setHandler(String channel, Object handler) {
		if (handler == null)
			handlers.remove(channel);
		else
			handlers.put(channel, handler);
	}

	public synchronized Object getHandler(String channel) {
		return handlers.get(channel);
	}
}
