/*
 * Callback receiving a loaded bitmap together with its file's path.
 */
package cn.quabevio.utils.extra

import android.graphics.Bitmap

abstract class BitmapAndFileCallBack {
    abstract fun onSuccess(bitmap: Bitmap, filePath: String)
}
