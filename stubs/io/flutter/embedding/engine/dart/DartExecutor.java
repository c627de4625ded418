package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's Dart executor, the plugins' messenger: keeps each channel's
 * handler by channel name, so both sides of a channel meet in-process.
 */
public class DartExecutor {
	private final Map<String, Object> handlers = new HashMap<String, Object>();

	/**
	 * This stub only stores handlers, while Flutter's DartExecutor passes encoded messages to and
	 * from Dart.
	 */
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
