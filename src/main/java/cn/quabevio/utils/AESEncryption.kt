package cn.quabevio.utils

import android.util.Base64

import java.math.BigInteger

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128 with a 16-character key; a null key means the built-in key shared with the toy.
 * hex = true: hex text in and out (two digits a byte), one 16-byte block, no padding (the toy's
 * advert UUIDs). hex = false: any text in, Base64 out.
 */
object AESEncryption {
    private const val BUILT_IN_KEY = "YOUR_BLE_KEY_16B"

    /**
     * With hex, content must be a multiple of 16 bytes (32 hex digits a block); NoPadding makes
     * doFinal throw otherwise.
     */
    fun encrypt(content: String, key: String?, hex: Boolean): String {
        val cipher = cipher(Cipher.ENCRYPT_MODE, key, hex)
        return if (hex) toHex(cipher.doFinal(toByteArray(content)))
        else Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * With hex the result is hex digits, not text.
     */
    fun decrypt(content: String, key: String?, hex: Boolean): String {
        val cipher = cipher(Cipher.DECRYPT_MODE, key, hex)
        return if (hex) toHex(cipher.doFinal(toByteArray(content)))
        else String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    /**
     * "0a1b" gives {0x0a, 0x1b}; an odd length is read with a leading 0.
     */
    fun toByteArray(hex: String): ByteArray {
        // E.g. "abc" is read as "0abc", giving {0x0a, 0xbc}. A character that is not a hex digit
        // throws NumberFormatException.
        val s = if (hex.length % 2 == 1) "0$hex" else hex
        return ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /**
     * The bytes as one unsigned number in the given radix, e.g. {0x01, 0x00} in radix 10 gives "256".
     */
    fun binary(bytes: ByteArray, radix: Int): String = BigInteger(1, bytes).toString(radix)

    /**
     * Two lower-case digits a byte; a negative byte prints unsigned, so -1 gives "ff".
     */
    private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }

    private fun cipher(mode: Int, key: String?, hex: Boolean): Cipher =
        Cipher.getInstance(if (hex) "AES/ECB/NoPadding" else "AES/ECB/PKCS5Padding").apply {
            // AES takes only 16-, 24- or 32-byte keys; a 16-character key gives 16 bytes only if
            // every character is ASCII, and init throws otherwise.
            init(mode, SecretKeySpec((key ?: BUILT_IN_KEY).toByteArray(Charsets.UTF_8), "AES"))
        }
}
