/*
 * Converts strings to and from byte arrays in the platform default charset, optionally fitting the
 * bytes to a fixed length, and tests strings for blankness.
 */
package cn.quabevio.ble.util;

import java.nio.charset.Charset;

public final class Strings {
    private Strings() {
    }

    /**
     * A positive targetLength gives exactly that many bytes, zero-padded or cut: "abc" with 5
     * gives a, b, c, 0, 0, and with 2 gives a, b; zero or less returns the bare encoding.
     */
    public static byte[] stringToBytes(String source, int targetLength) {
        if (targetLength <= 0) {
            return source.getBytes(Charset.defaultCharset());
        } else {
            byte[] result = new byte[targetLength];
            byte[] sourceBytes = source.getBytes(Charset.defaultCharset());
            if (sourceBytes.length <= targetLength) {
                System.arraycopy(sourceBytes, 0, result, 0, sourceBytes.length);
            } else {
                System.arraycopy(sourceBytes, 0, result, 0, targetLength);
            }
            return result;
        }
    }


    public static byte[] stringToBytes(String source) {
        return stringToBytes(source, 0);
    }


    /**
     * Null or empty input yields null; trim also drops the zero padding added above, since it
     * strips every char up to space.
     */
    public static String bytesToString(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? new String(bytes, Charset.defaultCharset()).trim() : null;
    }


    public static boolean isEmpty(String source) {
        return source == null || source.trim().isEmpty();
    }
}
