/*
 * Drives the SensorTag IR temperature service as an ambient-temperature source: construction picks
 * its data, configuration and period characteristics by UUID, configureService switches the sensor
 * on and subscribes to data notifications, and deConfigureService reverses both. Each notification
 * on the data characteristic is converted, and the resulting one-entry map is pushed to the
 * subscriber if one is set. mBTLeService must be non-null before either configuration call, or the
 * !! throws.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.sensortag.Sensor
import cn.quabevio.ble.sensortag.SensorTagGatt
import java.util.Locale

class AmbientTemperatureProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfileWithUpdate(context, device, service, controller) {

    var isCalibrated = false

    var isHeightCalibrated = false

    val PA_PER_METER = 12.0

    init {
        for (c in service.characteristics) {
            val cUuidS: String = c.uuid.toString()
            if (cUuidS == SensorTagGatt.UUID_IRT_DATA.toString()) {
                dataC = c
            } else if (cUuidS == SensorTagGatt.UUID_IRT_CONF.toString()) {
                configC = c
            } else if (cUuidS == SensorTagGatt.UUID_IRT_PERI.toString()) {
                periodC = c
            }
        }
    }

    override fun configureService() {
        // Writing 1 to the configuration characteristic enables the sensor; a nonzero status
        // counts as failure and is only logged.
        var status = mBTLeService!!.writeCharacteristic(configC, 0x01.toByte())
        if (status != 0 && configC != null) {
            Log.d("AmbientTempProfile", "Sensor config failed: " + configC!!.uuid.toString() + " Error: " + status)
        }
        status = mBTLeService!!.setCharacteristicNotification(dataC, true)
        if (status != 0 && dataC != null) {
            Log.d("AmbientTempProfile", "Sensor notification enable failed: " + dataC!!.uuid.toString() + " Error: " + status)
        }
        // Set even when either step failed, so isConfigured records that configuration was
        // attempted, not that it worked.
        isConfigured = true
    }

    override fun deConfigureService() {
        // Writing 0 disables the sensor before notifications are turned off.
        var status = mBTLeService!!.writeCharacteristic(configC, 0x00.toByte())
        if (status != 0 && configC != null) {
            Log.d("AmbientTempProfile", "Sensor config failed: " + configC!!.uuid.toString() + " Error: " + status)
        }
        status = mBTLeService!!.setCharacteristicNotification(dataC, false)
        if (status != 0 && dataC != null) {
            Log.d("AmbientTempProfile", "Sensor notification enable failed: " + dataC!!.uuid.toString() + " Error: " + status)
        }
        isConfigured = false
    }

    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(c)
        if (c != null && c == dataC) {
            val value = valueFromDataC
            if (LogEnable.AMBIENT_TEMP) Log.e("AMBIENT_TEMP", value.toString() + "")
            if (subscriber != null) {
                // The map is rebuilt from the characteristic's current value, so it matches the
                // value logged above.
                subscriber!!.onNext(mqttMap)
            }
        }
    }

    private val valueFromDataC: Double
        /**
         * Only the x component of the IR temperature conversion is used as the ambient reading.
         */
        private get() = Sensor.IR_TEMPERATURE.convert(dataC!!.value).x

    override fun getMQTTMap(): Map<String, String> {
        val value = valueFromDataC

        val map: MutableMap<String, String> = HashMap()
        // One entry under key, formatted to two decimals, e.g. 23.456 becomes "23.46".
        map[key] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value)
        return map
    }

    companion object {
        val key = "ambient_temp"
        fun isCorrectService(service: BluetoothGattService): Boolean {
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_IRT_SERV.toString()) == 0
        }
    }
}
