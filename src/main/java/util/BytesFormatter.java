/*
 * Turns a byte array into lowercase two-digit hex pairs separated by single spaces, and null into
 * the text null.
 */
package util;

/**
 * Hex text of binary data for logs, e.g. "0a ff 10".
 */
public final class BytesFormatter {

    private BytesFormatter() {
    }

    public static String format(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // & 0xff makes a negative byte positive first; for example, -1 becomes 255 and prints
            // ff.
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
