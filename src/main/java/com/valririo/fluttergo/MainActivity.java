package com.valririo.fluttergo;

import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Adds nothing to FlutterActivity; onCreate only calls super.
 */
public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
