/*
 * Computes a file's MD5 as a 32-character lowercase hex string by streaming the file through
 * MessageDigest in 8 KB chunks. A missing MD5 provider or a missing file is logged and gives null.
 * A read error is rethrown as RuntimeException, and the opened stream is closed in the finally
 * block.
 */
package app.util;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Hasher {

    public static String md5Hex(File file) {

        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.d("MD5", "Exception while getting digest", e);
            return null;
        }

        InputStream is = null;
        // Wraps the stream with Sentry's file I/O instrumentation.
        try {
            is = io.sentry.instrumentation.file.SentryFileInputStream.Factory.create(new FileInputStream(file), file);
        } catch (FileNotFoundException e) {
            SentryLogcatAdapter.d("MD5", "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            while ((read = is.read(buffer)) >0) {
                digester.update(buffer,0,read);
            }

            byte[] md5sum = digester.digest();
            // Signum 1 keeps the digest positive, and toString(16) drops leading zeros. For
            // example, a digest starting with byte 0x0a gives 31 characters, which the next step
            // pads back to 32.
            BigInteger bigInt = new BigInteger(1,md5sum);
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s",output).replace(' ','0');
            return output;

        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5",e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                SentryLogcatAdapter.d("MD5", "Exception on closing MD5 input stream", e);
            }
        }
    }
}
