package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for the Flutter engine's plugin interface. */
public interface FlutterPlugin {
	void onAttachedToEngine(FlutterPluginBinding binding);

	void onDetachedFromEngine(FlutterPluginBinding binding);

	/** Stand-in for the plugin binding: the application context and the engine. */
	class FlutterPluginBinding {
		private final Context applicationContext;
		private final FlutterEngine flutterEngine;

		public FlutterPluginBinding(Context applicationContext, DartExecutor dartExecutor) {
			this.applicationContext = applicationContext;
			// This stub wraps the executor in a new engine, while Flutter's binding is given the
			// running engine.
			this.flutterEngine = new FlutterEngine(dartExecutor);
		}

		public Context getApplicationContext() {
			return applicationContext;
		}

		public FlutterEngine getFlutterEngine() {
			return flutterEngine;
		}
	}
}
