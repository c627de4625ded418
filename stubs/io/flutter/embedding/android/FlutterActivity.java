package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Flutter engine's host activity: a plain Activity. */
public class FlutterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Flutter's FlutterActivity also creates its engine and view here; this stub does not.
		super.onCreate(savedInstanceState);
	}
}
