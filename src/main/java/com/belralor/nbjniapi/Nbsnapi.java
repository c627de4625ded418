/*
 * Exposes static native methods implemented in the nbjniapi library, which the static initializer
 * loads when the class is first initialized. Each instance method except destroy passes its
 * arguments unchanged to one static native and returns that result, and destroy has an empty body.
 */
package com.belralor.nbjniapi;

public class Nbsnapi {

    private  static final String TAG = "Nbsnapi";

    static{
        // If the library cannot be loaded, class initialization fails with an error and none of
        // the methods here can be used.
        System.loadLibrary("nbjniapi");
    }

    /**
     * getArrayLightMagic, getAllLightMagic, getPositionMsgMagic and nativeGetByteArray have no
     * instance wrapper and are called statically.
     */
    public static native byte getArrayLightMagic(byte a,byte b,byte c,byte d);
    public static native byte getAllLightMagic(byte a,byte b,byte c,byte d);
    public static native byte getKeySendMagic(byte a,byte b,byte c,byte d);
    public static native byte getPosSendMagic(byte a,byte b,byte c,byte d,byte e);
    public static native byte getInfoSendMagic(byte a,byte b,byte c,byte d,byte e);

    public static native byte getPositionMsgMagic(byte a,byte b,byte c,byte d);

    public static native byte[] nativeGetByteArray();
    public byte getKeySendMagicJni(byte a,byte b,byte c,byte d)
    {
        return getKeySendMagic(a,b,c,d);
    }
    public byte getPosSendMagicJni(byte a,byte b,byte c,byte d,byte e)
    {
        return getPosSendMagic(a,b,c,d,e);
    }
    public byte getInfoSendMagicJni(byte a,byte b,byte c,byte d,byte e)
    {
        return getInfoSendMagic(a,b,c,d,e);
    }

    public static native int setnumber(int sn);
    public  static native int getnumber(int sk);

    public int setSnNumber(int sn)
    {
        return setnumber(sn);
    }
    public int getSnNumber(int sk)
    {
        return getnumber(sk);
    }
    public  static native int processcheck( int sn);
    public int processSn(int sn)
    {
        return  processcheck(sn);
    }
    public  static native byte[] getCpTxt();
    public  static native byte[] getPlTxt();
    public byte[]  getScBytes()
    {
        return  getCpTxt();
    }
    public byte[]  getTxBytes()
    {
        return  getPlTxt();
    }
    public  void destroy() {
    }
}
