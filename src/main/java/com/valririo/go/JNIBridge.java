package com.valririo.go;

/**
 * Static native entry points into the gtpengine library, which is loaded when the class is first
 * used.
 */
public class JNIBridge {
	public native static void initGTP(float komi);
	public native static void setRules(int rule);
	public native static String playGTP(String msg);
	public native static void unloadEngine();

	static
	{
		System.loadLibrary("gtpengine");
	}
}
