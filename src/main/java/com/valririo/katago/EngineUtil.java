/*
 * Loads the nativeutil library once, exposing its chmod and a shared start lock.
 */
package com.valririo.katago;

public class EngineUtil {

    public static final native boolean chmod(String path);

    // Guards starting the engine process
    public static Object lock;
    static
    {
        System.loadLibrary("nativeutil");
        lock = new Object();
    }

}
