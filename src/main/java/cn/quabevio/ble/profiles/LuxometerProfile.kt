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

/**
 * Profile for the light sensor service; it reads a single value from the data characteristic and
 * publishes it under the key "light".
 */
class LuxometerProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService,
                       controller: BluetoothLeService) : GenericBluetoothProfileWithUpdate(context, device, service, controller) {
    /**
     * Characteristic for sensor data, configuration,
     * and update period respectively
     */
    init {
        // Find relevant characteristics
        for (c in service.characteristics) {
            val uuidStr = c.uuid.toString()
            // Matching is by UUID string, so any characteristic not listed leaves its field unset
            // and later reads of dataC will throw.
            if (uuidStr == SensorTagGatt.UUID_OPT_DATA.toString()) {
                dataC = c
            } else if (uuidStr == SensorTagGatt.UUID_OPT_CONF.toString()) {
                configC = c
            } else if (uuidStr == SensorTagGatt.UUID_OPT_PERI.toString()) {
                periodC = c
            }
        }

    }

    companion object {
        /**
         * 传感器的key
         */
        val key = "light"

        /**
         * Check if the given service is the Luxometer service.
         *
         * @param service the service to test
         * @return true if this is a Luxometer service
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            val uuid = service.uuid.toString()
            return uuid.compareTo(SensorTagGatt.UUID_OPT_SERV.toString()) == 0
        }
    }


    /**
     * New data was received from the device for Luxometer.
     * Read the data and pass it on to the subscriber.
     */
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(c)
        // Only notifications from the data characteristic are published; config and period updates
        // fall through after the base handling.
        if (c != null && c == dataC) {
            val data = getValueFromDataC()
            if (LogEnable.LUXOMETER) {
                Log.e("LUXOMETER", data.toString())
            }
            // The map getter converts dataC again rather than reusing the value above, so each
            // publish performs a second conversion of the same bytes.
            subscriber?.onNext(mqttMap)
        }
    }

    /**
     * 转换传感器数据
     */
    private fun getValueFromDataC(): Double {
        // Only the x component of the converted point is used; dataC must be set or this throws.
        val sensorValue = Sensor.LUXOMETER.convert(dataC!!.value)
        return sensorValue.x
    }

    /**
     * 获取待MQTT协议传输的传感器数据
     */
    override fun getMQTTMap(): Map<String, String> {
            val value = getValueFromDataC()
            val map = HashMap<String, String>()
            // Always two decimals, for example 123.456 becomes "123.46"; the fixed locale keeps
            // the output format stable across devices.
            map[key] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value)
            return map
        }
}
