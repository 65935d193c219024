package cn.quabevio.utils.extra

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View

import java.io.File
import java.io.FileOutputStream

object ScreenShot {
    /**
     * The view as drawn now, at its laid-out size.
     */
    fun getViewBp(view: View): Bitmap {
        // A view not laid out yet is 0 wide; createBitmap throws on 0, so such a view gives a
        // blank 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Saves the bitmap as a JPEG in the app's pictures folder, then hands bitmap and path to the
     * callback; nothing is called when the file cannot be written.
     */
    fun saveBitmapToFile(context: Context, bitmap: Bitmap, callBack: BitmapAndFileCallBack) {
        // Falls back to internal storage when external files are unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        // A new file on every call, named by the millisecond; nothing here deletes old ones.
        val file = File(dir, "share_" + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Called on the caller's thread, after the file is closed.
        callBack.onSuccess(bitmap, file.absolutePath)
    }
}
