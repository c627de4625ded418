package io.flutter.embedding.engine.h;

import android.content.Context;

/** Stand-in for the Flutter engine's plugin interface (FlutterPlugin). */
public interface a_2 {
	void onAttachedToEngine(b_2 binding);

	void onDetachedFromEngine(b_2 binding);

	/** Stand-in for the plugin binding: the application context and the engine. */
	class b_2 {
		private final Context context;
		private final Engine engine;

		public b_2(Context context, io.flutter.embedding.engine.e.a_2 messenger) {
			this.context = context;
			this.engine = new Engine(messenger);
		}

		/** The application context. */
		public Context a() {
			return context;
		}

		/** The engine. */
		public Engine d() {
			return engine;
		}

		/** Stand-in for the engine (FlutterEngine): d() is its messenger (the Dart executor). */
		public static class Engine {
			private final io.flutter.embedding.engine.e.a_2 messenger;

			Engine(io.flutter.embedding.engine.e.a_2 messenger) {
				this.messenger = messenger;
			}

			public io.flutter.embedding.engine.e.a_2 d() {
				return messenger;
			}
		}
	}
}
