package com.valririo.go;

import android.support.v4.app.FragmentActivity;

/** The program's start. Compile-level only until issue "start". */
public class MainActivity extends FragmentActivity {
	public static BoardInterface boardInterface;
}
