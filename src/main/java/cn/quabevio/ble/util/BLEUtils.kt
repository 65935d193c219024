package cn.quabevio.ble.util

import java.util.Locale

object BLEUtils {

    /**
     * Splits an advertising record into its AD structures (length, type, data), keyed by type;
     * stops at the first zero length or at a structure running past the end.
     */
    fun parseRecord(scanRecord: ByteArray): Map<Int, ByteArray> {
        val ret = HashMap<Int, ByteArray>()
        var i = 0
        while (i < scanRecord.size) {
            val len = scanRecord[i].toInt() and 0xFF
            if (len == 0 || i + len >= scanRecord.size) break
            ret[scanRecord[i + 1].toInt() and 0xFF] = scanRecord.copyOfRange(i + 2, i + 1 + len)
            i += len + 1
        }
        return ret
    }

    /**
     * The 128-bit service UUID (AD type 0x07 or 0x06) as hex in advert byte order (least
     * significant byte first), grouped 8-4-4-4-12; "" when the advert has none.
     */
    fun getServiceUUID(record: Map<Int, ByteArray>): String {
        val b = record[0x07] ?: record[0x06] ?: return ""
        if (b.size < 16) return ""
        val hex = b.copyOf(16).joinToString("") { String.format(Locale.ROOT, "%02x", it) }
        return "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${hex.substring(16, 20)}-${hex.substring(20)}"
    }
}
