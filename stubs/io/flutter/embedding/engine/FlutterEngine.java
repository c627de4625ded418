package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for the Flutter engine: its Dart executor is the plugins' messenger. */
public class FlutterEngine {
	private final DartExecutor dartExecutor;

	/**
	 * Flutter's FlutterEngine constructor takes a Context and creates its own DartExecutor.
	 */
	public FlutterEngine(DartExecutor dartExecutor) {
		this.dartExecutor = dartExecutor;
	}

	public DartExecutor getDartExecutor() {
		return dartExecutor;
	}
}
