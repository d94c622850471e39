/*
 * Offers string encryption and decryption through static helpers and instance methods, each of
 * which packs its arguments into an array, passes it to Utils.rL and casts the returned object to
 * String.
 */
package com.obbedex.encrypt.utils;

import com.netease.nis.sdkwrapper.Utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;

public class EncryptDES {
    private static String strDefaultKey = "changeme";
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    // Method bodies are dispatched through the SDK wrapper by index and token.
    public static String desDecode(String key, String bytePassword) throws UnsupportedEncodingException {
        // Slot 0 stays null here, where the instance methods put this; slots 3 and 4 carry the
        // index and token.
        Object[] args = new Object[5];
        args[1] = key;
        args[2] = bytePassword;
        args[3] = 14;
        args[4] = 1723803910650L;
        return (String) Utils.rL(args);
    }

    public static String desEncode(String description, String source) {
        Object[] args = new Object[5];
        args[1] = description;
        args[2] = source;
        args[3] = 15;
        args[4] = 1723803910651L;
        return (String) Utils.rL(args);
    }

    public EncryptDES() throws Exception {
        // Delegates to the key-taking constructor with strDefaultKey.
        this(strDefaultKey);
    }

    public String decrypt(String strMI) throws Exception {
        // Unlike the static helpers, this array has only four slots with the instance first, so
        // each argument sits one slot earlier.
        return (String) Utils.rL(new Object[]{this, strMI, 16, 1723803910652L});
    }

    public String encrypt(String strMing) throws Exception {
        return (String) Utils.rL(new Object[]{this, strMing, 17, 1723803910653L});
    }

    public EncryptDES(String strKey) throws Exception {
    }
}
