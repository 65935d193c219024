package cn.quabevio.utils.extra

import android.util.Base64
import android.util.Log

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object CompressUtils {
    private const val TAG = "CompressUtils"

    /**
     * UTF-8 text to the Base64 (NO_WRAP) of its gzip: the form decompressForGzip reads.
     */
    @JvmStatic
    fun compressForGzip(text: String): String {
        val bytes = ByteArrayOutputStream()
        try {
            // Closing the gzip stream writes its trailer, so encoding must come after use. After
            // an IOException, whatever was written is still encoded.
            GZIPOutputStream(bytes).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        } catch (e: IOException) {
            Log.e(TAG, "gzip: $e")
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Base64 text of gzip data back to the UTF-8 text it holds; null for empty input.
     */
    fun decompressForGzip(compressed: String?): String? {
        if (compressed.isNullOrEmpty()) return null
        // DEFAULT also reads text with line breaks. Bad Base64 throws IllegalArgumentException and
        // bad gzip throws IOException; neither is caught here.
        val bytes = Base64.decode(compressed, Base64.DEFAULT)
        return GZIPInputStream(ByteArrayInputStream(bytes)).use { String(it.readBytes(), Charsets.UTF_8) }
    }
}
