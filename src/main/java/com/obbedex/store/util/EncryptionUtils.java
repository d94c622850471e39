/*
 * Lazily creates one shared EncryptMuMu and wraps its encrypt and decrypt calls. A failure during
 * a call returns the input text unchanged, including native link errors. If no encryptor could be
 * created, the result is null.
 */
package com.obbedex.store.util;

import com.obbedex.encrypt.utils.EncryptMuMu;

public abstract class EncryptionUtils {
    private static EncryptMuMu mEncryptMuMu;

    public static String decrypt(String text) {
        try {
            EncryptMuMu mumu = getEncryptor();
            return mumu != null ? mumu.decrypt(text) : null;
        } catch (Exception | UnsatisfiedLinkError | NoClassDefFoundError e) {
            e.printStackTrace();
            return text;
        }
    }

    public static String encrypt(String text) {
        try {
            EncryptMuMu mumu = getEncryptor();
            return mumu != null ? mumu.encrypt(text) : null;
        } catch (Exception | UnsatisfiedLinkError | NoClassDefFoundError e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Only Exception is caught here, so native load errors from the constructor reach encrypt or
     * decrypt, which catch them. After a failed construction the field stays null, so the next
     * call tries again.
     */
    public static EncryptMuMu getEncryptor() {
        if (mEncryptMuMu == null) {
            try {
                mEncryptMuMu = new EncryptMuMu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mEncryptMuMu;
    }
}
