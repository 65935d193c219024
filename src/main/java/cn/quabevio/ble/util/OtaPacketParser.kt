package cn.quabevio.ble.util

/**
 * Cuts a firmware image into OTA packets of 20 bytes: the packet index (2 bytes), 16 image bytes
 * (the last packet padded with 0xFF) and a CRC-16 (2 bytes) of the packet taken while those two
 * bytes are 0. Numbers go least significant byte first.
 */
class OtaPacketParser {
    private var data = ByteArray(0)
    private var total = 0
    private var index = -1
    private var progress = 0

    fun set(data: ByteArray) {
        clear()
        this.data = data
        total = (data.size + 15) / 16
    }

    fun clear() {
        data = ByteArray(0)
        total = 0
        index = -1
        progress = 0
    }

    fun hasNextPacket() = index + 1 < total

    /** True once the packet last handed out was the final one. */
    fun isLast() = total > 0 && index + 1 == total

    /** Index of the packet last handed out (-1 before the first). */
    fun getIndex() = index

    fun getNextPacketIndex() = index + 1

    fun getNextPacket(): ByteArray {
        index++
        val packet = ByteArray(20)
        packet[0] = (index and 0xFF).toByte()
        packet[1] = (index shr 8 and 0xFF).toByte()
        for (i in 0 until 16) {
            val at = index * 16 + i
            packet[2 + i] = if (at < data.size) data[at] else 0xFF.toByte()
        }
        fillCrc(packet, crc16(packet))
        return packet
    }

    /** Percent of the packets handed out. */
    fun getProgress() = if (total == 0) 0 else (index + 1) * 100 / total

    /** True when the progress changed since the last call. */
    fun invalidateProgress(): Boolean {
        val p = getProgress()
        if (p == progress) return false
        progress = p
        return true
    }

    /** CRC-16/MODBUS (reflected polynomial 0xA001, start 0xFFFF) of all the bytes. */
    fun crc16(bytes: ByteArray): Int {
        var crc = 0xFFFF
        for (b in bytes) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc
    }

    /** Puts the crc into the last two bytes. */
    fun fillCrc(packet: ByteArray, crc: Int) {
        packet[packet.size - 2] = (crc and 0xFF).toByte()
        packet[packet.size - 1] = (crc shr 8 and 0xFF).toByte()
    }
}
