/*
 * Wraps string encryption and decoding that is implemented entirely in native methods. The static
 * initializer loads the native library before any of these methods can be called. If loading
 * fails, class initialization fails. The no-argument constructor passes the default key string on
 * to the keyed constructor.
 */
package com.obbedex.encrypt.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;

public class  EncryptMuMu {
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    private static String strDefaultMuMu;

    static {
        System.loadLibrary("LTc1NDU1NzU0");
        strDefaultMuMu  = "20221112";
    }

    public EncryptMuMu() throws Exception {
        this(strDefaultMuMu);
    }

    public EncryptMuMu(String strKey) throws Exception {
    }
    public static native String mumuEncode(String strPublic, String strKey);
    public native String encrypt(String strIn) throws Exception;
    public native String decrypt(String strIn) throws Exception;
    public static native String mumuDecode(String strAppName, String strKey) throws UnsupportedEncodingException;
}
