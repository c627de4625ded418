package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for Flutter's method channel, delivering calls in-process. */
public class MethodChannel {
	/** Stand-in for the method call handler. */
	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	/** Stand-in for the method result. */
	public interface Result {
		void success(Object result);

		void notImplemented();
	}

	private final DartExecutor messenger;
	private final String name;

	public MethodChannel(DartExecutor messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	/** Sets (null: removes) the handler of this channel's calls. */
	public void setMethodCallHandler(MethodCallHandler handler) {
		messenger.setHandler(name, handler);
	}

	/** The caller's side: hands the call to the channel's handler; none there: not implemented. */
	public void invokeMethod(String method, Object arguments, Result result) {
		// This stub calls the Java handler directly, while Flutter's invokeMethod sends the call
		// to the Dart side.
		Object handler = messenger.getHandler(name);
		if (handler instanceof MethodCallHandler)
			((MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
		else
			result.notImplemented();
	}
}
