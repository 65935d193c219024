/*
 * Drives a barometer GATT service. The constructor picks its characteristics by UUID.
 * enableService either starts a calibration read or turns measurement on. GATT callbacks then
 * decode each packet. When calibration is needed, the 0x02 write and the calibration read lead to
 * didReadValueForCharacteristic, which stores the coefficients in the shared
 * BarometerCalibrationCoefficients object and then calls configureService. On each data
 * notification the first packet sets a pressure baseline in that same shared object, and the map
 * from getMQTTMap goes to the subscriber. Raw pressure comes from bytes 3 to 5 of the data value
 * and raw temperature from bytes 0 and 1.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.isSensorTag2
import cn.quabevio.ble.sensortag.BarometerCalibrationCoefficients
import cn.quabevio.ble.sensortag.SensorTagGatt
import java.util.Locale
import kotlin.math.abs

class BarometerProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfileWithUpdate(context, device, service, controller) {

    val TAG = "BarometerProfile"

    /**
     * Pressure change per metre of height, in raw reading units: a fall of 120 from the baseline
     * gives a height of 10.0.
     */
    val PA_PER_METER = 12.0

    var calibC: BluetoothGattCharacteristic? = null
    /**
     * When true, enableService skips the calibration read. It starts from isSensorTag2 and becomes
     * true once a 16-byte calibration value is decoded.
     */
    var isCalibrated = false
    /**
     * Set on the first data packet, so only that packet becomes the height baseline.
     */
    var isHeightCalibrated = false

    init {
        // Characteristics that match none of the four UUIDs are ignored, and a field whose UUID is
        // absent stays null.
        for (c in service.characteristics) {
            if (c.uuid.toString() == SensorTagGatt.UUID_BAR_DATA.toString()) {
                dataC = c
            } else if (c.uuid.toString() == SensorTagGatt.UUID_BAR_CONF.toString()) {
                configC = c
            } else if (c.uuid.toString() == SensorTagGatt.UUID_BAR_PERI.toString()) {
                periodC = c
            } else if (c.uuid.toString() == SensorTagGatt.UUID_BAR_CALI.toString()) {
                calibC = c
            }
        }

        isCalibrated = isSensorTag2(mBTDevice)
    }

    override fun enableService() {
        // Blocks the calling thread, polling every 250 until checkGatt reports ready, with no
        // limit on the number of rounds.
        while (!mBTLeService.checkGatt()) {
            mBTLeService.waitIdle(250)
        }
        if (!isCalibrated) {
            // Read calibration coefficients
            mBTLeService.writeCharacteristic(configC, 0x02.toByte())
            mBTLeService.waitIdle(250)
            // Measurement is not switched on here; the read's callback goes on to configureService
            // once the value arrives.
            mBTLeService.readCharacteristic(calibC)
            mBTLeService.waitIdle(250)
        } else {
            _configureService()
        }
        // Set even when calibration is still pending.
        isEnabled = true
    }

    override fun didReadValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        if (c != null) {
            if (calibC != null && c == calibC) {
                val bs = c.value
                if (16 != bs.size) // Sanity check
                    return

                // Five coefficients from byte pairs; only the last keeps its full high byte
                val cal = ArrayList<Int>()
                var off = 0
                // Only bytes 0 to 9 are decoded. After each high byte is read, off is 2, 4, 6, 8
                // and then 10, so only the fifth high byte escapes the 4-bit mask, and low bytes
                // always keep 4 bits. Example: bytes 0x34, 0x12 give 4 + 0x200 = 516 in the first
                // four slots but 4 + 0x1200 = 4612 in the fifth.
                for (i in 0..4) {
                    val lsb1 = bs[off++]
                    var msb1 = bs[off++]
                    val lsb = lsb1.toInt() and 0x0F
                    var msb = if (off < 10) msb1.toInt() and 0x0F else msb1.toInt()
                    msb = msb shl 8
                    cal.add(lsb + msb)
                }
                // Overwrites the list held by the shared BarometerCalibrationCoefficients object.
                BarometerCalibrationCoefficients.barometerCalibrationCoefficients = cal
                isCalibrated = true
                // Calls the inherited configureService, not _configureService.
                configureService()

            }
        }
    }

    /**
     * Retries writing 0x01 to configC, then enabling notifications on dataC, each up to 10 times,
     * treating status 0 as success and sleeping 800 ms after every failure. In the worst case the
     * caller blocks for about 16 seconds.
     */
    private fun _configureService() {
        var config = 10
        var notify = 10
        var configureStatus = 0
        var notifyStatus = 0
        while (config > 0) {
            --config

            configureStatus = mBTLeService.writeCharacteristic(configC, 0x01.toByte())
            if (configureStatus == 0x0 /* BluetoothGatt.GATT_SUCCESS */)
                break

            try {
                // Wait before retrying
                Thread.sleep(800)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The count of attempts left is appended right after the UUID with no separator.
            Log.e(TAG, "Sensor config failed: ${configC?.uuid.toString()}$config")
        }

        // configureStatus keeps the last attempt's result, so this logs only when all 10 attempts
        // failed.
        if (configureStatus != 0x0 /* BluetoothGatt.GATT_SUCCESS */ && configC != null) {
            Log.d(TAG, "Sensor config failed: ${configC!!.uuid.toString()} Error: $configureStatus")
        }

        while (notify > 0) {
            --notify
            notifyStatus = mBTLeService.setCharacteristicNotification(dataC, true)
            if (notifyStatus == 0x0 /* BluetoothGatt.GATT_SUCCESS */)
                break

            try {
                // Wait before retrying
                Thread.sleep(800)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.e(TAG, "Sensor notification enable failed: ${dataC?.uuid.toString()}$notify")
        }

        if (notifyStatus != 0x0 /* BluetoothGatt.GATT_SUCCESS */ && dataC != null) {
            Log.d(TAG, "Sensor notification enable failed: ${dataC!!.uuid.toString()} Error: $notifyStatus")
        }
    }

    // didUpdateValueForCharacteristic
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(c)
        if (c != null) {
            if (c == dataC) {
                val pressure = getPressFromDataC()

                // The first packet sets the shared baseline, so its own height is 0.0.
                if (!isHeightCalibrated) {
                    BarometerCalibrationCoefficients.heightCalibration = pressure
                    isHeightCalibrated = true
                }

                // Pressure below the baseline gives positive height. Example: baseline 100000 and
                // pressure 99970 give h = 30 / 12 = 2.5, and rounding to one decimal keeps 2.5.
                val h = -((pressure - BarometerCalibrationCoefficients.heightCalibration) / PA_PER_METER)
                val height = Math.round(h * 10) / 10.0

                if (LogEnable.BAROMETER) {
                    Log.e("BAROMETER", "value = $pressure, h = $height")
                }

                // The height is only logged and is not put into the published map.
                subscriber?.onNext(mqttMap)
            }
        }
    }

    private fun getPressFromDataC(): Double {
        val barValue = dataC!!.value
        var mantissa: Int
        var off = 3
        // Bytes 3 to 5 are read, so a shorter packet gives 0.
        if (barValue.size < 6)
            return 0.0

        // Unsigned 24-bit little-endian value: bytes 0x10, 0x27, 0x01 give 0x012710 = 75536.
        mantissa = (barValue[off++].toInt() and 0xFF)
        mantissa += (barValue[off++].toInt() shl 8) and 0xFF00
        mantissa += (barValue[off].toInt() shl 16) and 0xFF0000

        return mantissa.toDouble()
    }

    private fun getTempFromDataC(): Double {
        val barValue = dataC!!.value
        var off = 0
        // Only bytes 0 and 1 are read, yet any packet under 4 bytes gives 0.
        if (barValue.size < 4)
            return 0.0

        // Unsigned 16-bit little-endian: bytes 0xC4, 0x09 give 2500.
        var bT = (barValue[off++].toInt() and 0xFF)
        bT += (barValue[off].toInt() shl 8) and 0xFF00
        return bT.toDouble()
    }

    override fun getMQTTMap(): Map<String, String> {
        // The raw value is divided by 100, and the air_pressure entry holds its absolute distance
        // from 1013.25. For example, raw 101325 gives "0.00" and raw 100000 gives "13.25".
        val press = getPressFromDataC() / 100.0
        val height = abs(press - 1013.25)
        val mMap = HashMap<String, String>()
        mMap[key] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", height)

        // Raw temperature over 100, so 2500 becomes "25.00".
        mMap[key_temp] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", getTempFromDataC()/100.0)

        return mMap
    }

	override val sampleDuration: Long get() {
		return 1000
	}

    companion object {
        val key = "air_pressure"
        val key_temp = "temp_from_press"

        fun isCorrectService(service: BluetoothGattService): Boolean {
            // Matches when the service UUID string equals the barometer service UUID string.
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_BAR_SERV.toString()) == 0
        }
    }
}
