/*
 * Converts entities to and from Java serialized bytes: toBytes writes this object and everything
 * it references into a byte array, and fromBytes reads one object back, so subclass fields must be
 * Serializable.
 */
package cn.quabevio.entity

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OptionalDataException
import java.io.Serializable
import java.io.StreamCorruptedException

abstract class EntityBase: Serializable {
    /**
     * entity 转数据流
     */
    fun toBytes(): ByteArray {
        val bos = ByteArrayOutputStream()
        try {
            val oos = ObjectOutputStream(bos)
            oos.writeObject(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bos.toByteArray()
    }

    /**
     * 数据流转 entity
     */
    fun fromBytes(buf: ByteArray): Any? {
        // Stays null if any caught exception occurs, so callers must cast the result and check it
        // for null.
        var entity: Any? = null

        try {
            val bais = ByteArrayInputStream(buf)
            val ois = ObjectInputStream(bais)
            // Returns a new object and leaves the receiver unchanged.
            entity = ois.readObject()
        } catch (e: StreamCorruptedException) {
            e.printStackTrace()
        } catch (e: OptionalDataException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return entity
    }
}
