package d.a.c.a;

import io.flutter.embedding.engine.e.a_2;

/** Stand-in for Flutter's method channel (MethodChannel), delivering calls in-process. */
public class j {
	/** Stand-in for the method call handler. */
	public interface c_2 {
		void onMethodCall(i_2 call, d_2 result);
	}

	/** Stand-in for the method result: a(Object) success, a() not implemented. */
	public interface d_2 {
		void a(Object result);

		void a();
	}

	private final a_2 messenger;
	private final String name;

	public j(a_2 messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	/** Sets (null: removes) the handler of this channel's calls. */
	public void a(c_2 handler) {
		messenger.setHandler(name, handler);
	}

	/** The caller's side: hands the call to the channel's handler; none there: not implemented. */
	public void invokeMethod(String method, Object arguments, d_2 result) {
		Object handler = messenger.getHandler(name);
		if (handler instanceof c_2)
			((c_2) handler).onMethodCall(new i_2(method, arguments), result);
		else
			result.a();
	}
}
