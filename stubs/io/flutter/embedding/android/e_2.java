package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Flutter engine's host activity (FlutterActivity): a plain Activity. */
public class e_2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
