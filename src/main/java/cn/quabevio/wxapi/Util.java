package cn.quabevio.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers for the WeChat share code.
 */
public class Util {
    /**
     * The bitmap as PNG bytes, e.g. for a share thumbnail; with needRecycle the bitmap is recycled
     * afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is safe here because compress has already written every byte into output.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
