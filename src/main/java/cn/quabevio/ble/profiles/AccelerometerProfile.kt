/*
 * Wraps the SensorTag accelerometer GATT service: construction picks the data, configuration and
 * period characteristics out of the service by UUID, each update on the data characteristic is
 * converted to a 3D point, and getMQTTMap turns the current data value into three two-decimal
 * strings for publishing.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.ble.sensortag.Sensor
import cn.quabevio.ble.sensortag.SensorTagGatt
import cn.quabevio.ble.util.Point3D
import java.util.Locale

class AccelerometerProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfile(context, device, service, controller) {

    init {
        // Matching compares UUID strings exactly; a characteristic with no match is skipped, and
        // its field keeps whatever value the base class gave it.
        for (c in service.characteristics) {
            val cUuidS: String = c.uuid.toString()
            if (cUuidS == SensorTagGatt.UUID_ACC_DATA.toString()) {
                dataC = c
            } else if (cUuidS == SensorTagGatt.UUID_ACC_CONF.toString()) {
                configC = c
            } else if (cUuidS == SensorTagGatt.UUID_ACC_PERI.toString()) {
                periodC = c
            }
        }
    }

    companion object {
        fun isCorrectService(service: BluetoothGattService): Boolean {
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_ACC_SERV.toString()) == 0
        }
    }

    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(c)
        if (c != null && c == dataC) {
            getValueFromDataC()
            if (LogEnable.ACCELEROMETER) Log.e("ACCELEROMETER", mqttMap.toString())
        }
    }

    private fun getValueFromDataC(): Point3D {
        // The !! throws if the service had no data characteristic.
        val value = dataC!!.value
        return Sensor.ACCELEROMETER.convert(value)
    }

    override fun getMQTTMap(): Map<String, String> {
        val value = getValueFromDataC()

        val map: MutableMap<String, String> = HashMap()
        // For example an x of 0.5 becomes "0.50"; the fixed locale keeps the number format the
        // same whatever the device locale is.
        map["acc_x"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value.x)
        map["acc_y"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value.y)
        map["acc_z"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value.z)
        return map
    }
}
