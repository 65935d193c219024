/*
 * Wraps a GATT device information service. The constructor picks out known characteristics by
 * UUID, and enableService queues reads of seven of them. didReadValueForCharacteristic then logs
 * each returned value and caches the model and firmware strings. Once both cached strings are
 * non-empty, each handled read broadcasts them through the context in an Intent. pseudoBind is
 * separate from this read path: it writes a bind command, and sometimes an encrypted value, to the
 * bind characteristic with bounded retries.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.content.Intent
import android.util.Log

import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.entity.BLEData
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.utils.AESEncryption

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Locale

/**
 * This profile is a weak implementation of the device information service, set to be as
 * generic as possible.
 */
class DeviceInformationServiceProfile
constructor(con: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) :
        GenericBluetoothProfile(con, device, service, controller) {
    // Characteristics
    var systemIDc: BluetoothGattCharacteristic? = null
    var modelNRc: BluetoothGattCharacteristic? = null
    var serialNRc: BluetoothGattCharacteristic? = null
    var firmwareREVc: BluetoothGattCharacteristic? = null
    var hardwareREVc: BluetoothGattCharacteristic? = null
    var softwareREVc: BluetoothGattCharacteristic? = null
    var ManifacturerNAMEc: BluetoothGattCharacteristic? = null
    var bindC: BluetoothGattCharacteristic? = null
    //以下两个字段是获取到数值后，拼接在一起，发广播需要
    var modelString: String? = null
    var firmwareVerString: String? = null

    // Each characteristic is compared with every known UUID string. A UUID that the service lacks
    // leaves its field null, and if two characteristics shared a UUID the later one would win.
    // mBTService is asserted with !!, so a null service in the superclass throws here.
    init {
        // Iterate through the characteristic list and set it up to the UUIDs we know.

        for (characteristic in mBTService!!.characteristics) {
            if (characteristic.uuid.toString() == dISSystemID_UUID) {
                systemIDc = characteristic
            }
            if (characteristic.uuid.toString() == dISModelNR_UUID) {
                modelNRc = characteristic
            }
            if (characteristic.uuid.toString() == dISSerialNR_UUID) {
                serialNRc = characteristic
            }
            if (characteristic.uuid.toString() == dISFirmwareREV_UUID) {
                firmwareREVc = characteristic
            }
            if (characteristic.uuid.toString() == dISHardwareREV_UUID) {
                hardwareREVc = characteristic
            }
            if (characteristic.uuid.toString() == dISSoftwareREV_UUID) {
                softwareREVc = characteristic
            }
            if (characteristic.uuid.toString() == dISManifacturerNAME_UUID) {
                ManifacturerNAMEc = characteristic
            }
            if (characteristic.uuid.toString() == dISBind_UUID) {
                bindC = characteristic
            }
        }
    }

    companion object {
        // Services
        val dISService_UUID = "0000180a-0000-1000-8000-00805f9b34fb"

        // Service Characteristics
        private val dISSystemID_UUID = "00002a23-0000-1000-8000-00805f9b34fb"
        val dISModelNR_UUID = "00002a24-0000-1000-8000-00805f9b34fb"                  //公开

        private val dISSerialNR_UUID = "00002a25-0000-1000-8000-00805f9b34fb"
        val dISFirmwareREV_UUID = "00002a26-0000-1000-8000-00805f9b34fb"              //公开

        private val dISHardwareREV_UUID = "00002a27-0000-1000-8000-00805f9b34fb"
        private val dISSoftwareREV_UUID = "00002a28-0000-1000-8000-00805f9b34fb"
        private val dISManifacturerNAME_UUID = "00002a29-0000-1000-8000-00805f9b34fb"
        /**
         * The bind characteristic is never read by enableService; only pseudoBind writes to it.
         */
        private val dISBind_UUID = "0000ffef-0000-1000-8000-00805f9b34fb"

        /*
         * 当固件信息获取到后，发送此广播
         */
        val ACTION_FW_REV_UPDATED = "com.example.ti.ble.btsig.ACTION_FW_REV_UPDATED"
        /*
         * 广播中携带的固件版本号
         */
        val EXTRA_FW_REV_STRING = "com.example.ti.ble.btsig.EXTRA_FW_REV_STRING"

        /**
         * Key for the model string, sent in the same ACTION_FW_REV_UPDATED intent as
         * EXTRA_FW_REV_STRING.
         */
        val EXTRA_FW_MODEL_STRING = "com.example.ti.ble.btsig.EXTRA_FW_MODEL_STRING"

        /**
         * Check if the service is the device information service.
         *
         * @param service
         * @return True if this service is the device information service
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            // UUID.toString yields lowercase, so the lowercase constant can match; compareTo
            // returning zero means the two strings are exactly equal.
            if (service.uuid.toString().compareTo(dISService_UUID) == 0) {
                return true
            }
            return false
        }
    }

    // Does nothing if the device is already bound or the service has no bind characteristic. Each
    // failed write sleeps 800 ms on the calling thread, so a run of failures blocks that thread
    // for seconds.
    fun pseudoBind(bleData: BLEData) {//写入绑定指令，必要时再写入加密后的UUID
        if (!bleData.bound && bindC != null) {
            // The command is five bytes: four 0xff followed by 0x0a.
            val bindBytes = ByteArray(5)
            Arrays.fill(bindBytes, 0xff.toByte())
            bindBytes[4] = 0xa
            Log.e("DeviceInformation", "writing 0x0a to characteristic[0xffef]!")
            // One budget of 10 attempts covers both writes. For example, if the first write
            // succeeds on its third attempt, tryCount is 7 and the encrypted write gets at most 7
            // attempts.
            var tryCount = 10 //重试次数，两次写入共用

            var result = 0
            while (tryCount > 0) {
                tryCount--
                result = mBTLeService!!.writeCharacteristic(bindC, bindBytes)
                // A return of 0 from writeCharacteristic counts as success; any other value is
                // retried after the sleep.
                if (result != 0) {
                    try {
                        Thread.sleep(800)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    Log.e("DeviceInformation", "Error writing 0x0a to characteristic[0xffef]! 重试次数：$tryCount")
                } else {
                    break//成功之后跳出
                }

            }
            // result holds the outcome of the last attempt, so a non-zero value here means no
            // attempt succeeded.
            if (result != 0) {//失败
                Log.e("DeviceInformation", "Error writing 0x0a to characteristic[0xffef]! 彻底失败")
            }


            // The encrypted value is written only when no local uid is stored or the device's uid
            // differs from it. The value is converted to bytes with AESEncryption.toByteArray
            // before sending.
            val uid = getLocalUserInfoField("uid")
            if (uid.isEmpty() || bleData.uid != uid) {
                while (tryCount > 0) {
                    tryCount--
                    result = mBTLeService!!.writeCharacteristic(bindC, AESEncryption.toByteArray(bleData.uuidForWriteEncrypted))
                    if (result != 0) {

                        try {
                            Thread.sleep(800)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.e("DeviceInformation", "Error writing " + bleData.uuidForWriteEncrypted + " to characteristic[0xffef]! 重试次数：$tryCount")
                    } else {
                        break//成功之后跳出
                    }

                }
                if (result != 0) {//失败
                    Log.e("DeviceInformation", "Error writing " + bleData.uuidForWriteEncrypted + " to characteristic[0xffef]! 彻底失败")
                }
            }
        }
    }

    // Reads are issued in a fixed order, with a waitIdle(250) call between each pair, and results
    // arrive through didReadValueForCharacteristic. Model is read second and firmware fourth, so
    // the broadcast condition can first hold on the firmware read.
    override fun enableService() {
        mBTLeService!!.readCharacteristic(systemIDc)
        mBTLeService!!.waitIdle(250)
        mBTLeService!!.readCharacteristic(modelNRc)
        mBTLeService!!.waitIdle(250)
        mBTLeService!!.readCharacteristic(serialNRc)
        mBTLeService!!.waitIdle(250)
        mBTLeService!!.readCharacteristic(firmwareREVc)
        mBTLeService!!.waitIdle(250)
        mBTLeService!!.readCharacteristic(hardwareREVc)
        mBTLeService!!.waitIdle(250)
        mBTLeService!!.readCharacteristic(softwareREVc)
        mBTLeService!!.waitIdle(250)
        mBTLeService!!.readCharacteristic(ManifacturerNAMEc)
    }

    // Left empty, because enableService only issues reads and turns nothing on.
    override fun disableService() {
    }

    // Decodes the cached characteristic value as UTF-8. A value that was never read (null) yields
    // the text N/A instead of failing.
    private fun getValueSafe(characteristic: BluetoothGattCharacteristic): String {
        var bytes: ByteArray? = characteristic.value
        var res = ""

        if (bytes == null) bytes = "N/A".toByteArray(Charset.forName("UTF-8"))

        try {
            res = String(bytes, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return res
    }

    /**
     * Log output messages only when device information logging is enabled
     */
    fun log(logText: String) {
        if (LogEnable.DEVICE_INFORMATION) Log.e("DEVICE_INFORMATION", logText)
    }

    // Public counterpart of getValueSafe, with the same UTF-8 decoding and the same N/A fallback.
    fun getDeviceInfoValueSafe(characteristic: BluetoothGattCharacteristic): String {
        var bytes: ByteArray? = characteristic.value
        var res = ""

        if (bytes == null) bytes = "N/A".toByteArray(Charset.forName("UTF-8"))

        try {
            res = String(bytes, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return res
    }

    // Value notifications and write completions are ignored; only completed reads are handled.
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic) {

    }

    override fun didWriteValueForCharacteristic(c: BluetoothGattCharacteristic) {

    }

    override fun didReadValueForCharacteristic(c: BluetoothGattCharacteristic) {
        if (systemIDc != null && c == systemIDc) {
            val ar = c.value
            var strID = "System ID: "
            // Each byte becomes two lowercase hex digits followed by a colon. For example, bytes
            // 0x01 and 0xab give "System ID: 01:ab:".
            for (i in ar.indices) {
                strID += String.format(Locale.SIMPLIFIED_CHINESE, "%02x:", ar[i])
            }
            log(strID)
        }

        if (modelNRc != null && c == modelNRc) {
            // Cached for the broadcast below; any later read of the model characteristic
            // overwrites it.
            modelString = getValueSafe(c)
            log("Model NR: $modelString")
        }

        if (serialNRc != null && c == serialNRc) {
            log("Serial NR: " + getValueSafe(c))
        }

        if (firmwareREVc != null && c == firmwareREVc) {
            firmwareVerString = getValueSafe(c)
            log("Firmware REV: $firmwareVerString")
        }

        if (hardwareREVc != null && c == hardwareREVc) {
            log("Hardware REV: " + getValueSafe(c))
        }

        if (softwareREVc != null && c == softwareREVc) {
            log("Software REV: " + getValueSafe(c))
        }

        if (ManifacturerNAMEc != null && c == ManifacturerNAMEc) {
            log("Manifacturer NAME: " + getValueSafe(c))
        }

        // Checked after every read, not only the model or firmware reads. Once both strings are
        // non-empty, each later handled read sends the broadcast again. With enableService's
        // order, that means broadcasts after the firmware, hardware, software and manufacturer
        // reads: four in all.
        if (modelString != null && modelString!!.length != 0 && firmwareVerString != null && firmwareVerString!!.length != 0) {
            val intent = Intent(DeviceInformationServiceProfile.ACTION_FW_REV_UPDATED)
            intent.putExtra(EXTRA_FW_REV_STRING, firmwareVerString)
            intent.putExtra(EXTRA_FW_MODEL_STRING, modelString)
            context!!.sendBroadcast(intent)
        }
    }

    // Left empty, as this profile needs no setup beyond finding its characteristics in the
    // constructor.
    override fun configureService() {

    }

    override fun deConfigureService() {

    }
}
