package com.valririo.fluttergo;

import android.os.Bundle;

import io.flutter.embedding.android.e_2;

/**
 * Adds nothing to e_2; onCreate only calls super.
 */
public class MainActivity extends e_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
