package cn.quabevio.utils.extra

import android.util.Base64

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

object CompressUtils {
    /**
     * Base64 text of gzip data back to the UTF-8 text it holds; null for empty input.
     */
    fun decompressForGzip(compressed: String?): String? {
        if (compressed.isNullOrEmpty()) return null
        val bytes = Base64.decode(compressed, Base64.DEFAULT)
        return GZIPInputStream(ByteArrayInputStream(bytes)).use { String(it.readBytes(), Charsets.UTF_8) }
    }
}
