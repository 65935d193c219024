/*
 * Reads a whole file into memory and returns it as one line of Base64, with null for a null path,
 * a path that is not a readable file, or a read error.
 */
package cn.quabevio.utils.extra;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * The file's bytes as Base64, or null when the path names no readable file (e.g. a URL).
     */
    public static String file2StrByBase64(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked for, so this loops until the array
            // is full; if the stream ends early, the unread tail stays zero.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives the same null as an unreadable file, so callers cannot tell the
            // two apart.
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
