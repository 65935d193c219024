/*
 * Builds the movement-sensor profile. The constructor picks the data, configuration and period
 * characteristics by UUID string. configureService writes the configuration, turns on data
 * notifications and calls periodWasUpdated before marking the profile configured. Each data
 * notification is decoded by three converters into accelerometer, gyroscope and magnetometer
 * points, which getMQTTMap formats as nine two-decimal strings for the subscriber.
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
import cn.quabevio.ble.util.Point3D
import java.util.Locale

class MovementProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService,
                      controller: BluetoothLeService) : GenericBluetoothProfileWithUpdate(context, device, service, controller) {

    var isCalibrated = false
    // 气压测量配置信息
    var isHeightCalibrated = false

    // 转换系数
    val PA_PER_METER = 12.0

    /**
     * 判断服务是否是运动传感器服务
     */
    companion object {
        fun isCorrectService(service: BluetoothGattService): Boolean {
            // compareTo returning 0 means the two UUID strings are identical character for
            // character, so only the movement service UUID matches.
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_MOV_SERV.toString()) == 0
        }
    }

    /**
     * Characteristic for sensor data, configuration,
     * and update period respectively
     */
    init {

        val characteristics = service.characteristics
        // Find relevant characteristics
        for (c in characteristics) {
            // Matching is on the string form; a characteristic whose UUID is not among the three
            // is skipped, and a missing one is not assigned here.
            val uuidStr = c.uuid.toString()
            if (uuidStr == SensorTagGatt.UUID_MOV_DATA.toString()) {
                dataC = c
            } else if (uuidStr == SensorTagGatt.UUID_MOV_CONF.toString()) {
                configC = c
            } else if (uuidStr == SensorTagGatt.UUID_MOV_PERI.toString()) {
                periodC = c
            }
        }
    }

    /**
     * Does nothing; all writes for this sensor happen in configureService.
     */
    override fun enableService() {
    }

    override fun disableService() {
    }

    override fun configureService() {
        // Configure the sensor
        var status = mBTLeService.writeCharacteristic(configC, byteArrayOf(127, 0))
        // A nonzero status counts as failure, but the error is logged only when configC is
        // non-null, so a failed write to a missing characteristic is not logged.
        if (status != 0 && configC != null) {
            Log.e(profileName, "Sensor config failed: " + configC!!.uuid.toString() + " Error: " + status)
        }
        status = mBTLeService.setCharacteristicNotification(dataC, true)
        if (status != 0 && dataC != null) {
            Log.e(profileName, "Sensor notification enable failed: " + dataC!!.uuid.toString() + " Error: " + status)
        }
        Log.e(profileName, "configured")
        // periodWasUpdated(1000) is called only after both requests, and isConfigured is set
        // whatever the two statuses were.
        periodWasUpdated(1000)
        isConfigured = true
    }

    /**
     * Called whenever new sensor data is available.
     */
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(c)
        // Only the data characteristic triggers decoding; updates on any other characteristic are
        // handled by the super call alone.
        if (c != null && c == dataC) {
            getValuesFromDataC()
            if (LogEnable.MOVEMENT) {
                // Reading mqttMap here converts the packet, and the onNext call below converts it
                // again.
                Log.e("MOVEMENT", mqttMap.toString())
            }
            // With subscriber null, the ?. call sends nothing and the decoded values are dropped.
            subscriber?.onNext(mqttMap)
        }
    }

    /**
     * The same raw packet is decoded three times; list order acc, gyro, mag is relied on by index
     * in mqttMap.
     */
    private fun getValuesFromDataC(): List<Point3D> {
        // dataC!! throws NullPointerException if the constructor found no movement data
        // characteristic.
        return arrayOf(
            Sensor.MOVEMENT_ACC.convert(dataC!!.value),
            Sensor.MOVEMENT_GYRO.convert(dataC!!.value),
            Sensor.MOVEMENT_MAG.convert(dataC!!.value)
        ).toList()
    }

    override fun getMQTTMap(): Map<String, String> {
            val data = getValuesFromDataC()
            val map = HashMap<String, String>()
            // Each value is formatted to two decimals, e.g. an acc x of 0.987 becomes "0.99"; the
            // magnetometer point at index 2 is published under the compass_ keys.
            map["acc_x"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[0].x)
            map["acc_y"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[0].y)
            map["acc_z"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[0].z)
            map["gyro_x"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[1].x)
            map["gyro_y"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[1].y)
            map["gyro_z"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[1].z)
            map["compass_x"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[2].x)
            map["compass_y"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[2].y)
            map["compass_z"] = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", data[2].z)
            return map
        }
}
