/*
 * Follows a battery service through a single data characteristic. enableService requests one read,
 * and configureService waits and then turns on notifications. A read result is published as a map
 * built straight from the raw bytes. Each notification is published through getMQTTMap, which
 * treats the first byte as an unsigned level. Both paths use the same "battery" key.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.sensortag.SensorTagGatt
import java.util.Locale

class BatteryProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfileWithUpdate(context, device, service, controller) {

    val TAG = "BatteryProfile"

    init {
        for (c in service.characteristics) {
            if (c.uuid.toString() == SensorTagGatt.UUID_BATTERY_DATA.toString()) {
                dataC = c
            }
        }
    }

    override fun configureService() {
        // Waits 750 before enabling notifications on dataC, and the enable call's result is not
        // checked.
        mBTLeService.waitIdle(750)
        mBTLeService.setCharacteristicNotification(dataC, true)
        Log.e("BATTERY", "configureService")
    }

    override fun deConfigureService() {
    }

    override fun enableService() {
        // The value arrives later through didReadValueForCharacteristic.
        mBTLeService.readCharacteristic(dataC)
    }

    override fun disableService() {
    }

    override fun didWriteValueForCharacteristic(c: BluetoothGattCharacteristic) {
    }

    override fun didReadValueForCharacteristic(c: BluetoothGattCharacteristic) {
        if (dataC != null && c == dataC) {
            val bs = c.value
            var levelText:String = ""

            // Each byte is appended as a signed decimal with no separator: [100] gives "100",
            // [0xC8] gives "-56", and [1, 2] gives "12".
            for(b in bs) {
                levelText += String.format(Locale.SIMPLIFIED_CHINESE, "%d", b)
            }
            val mMap = HashMap<String, String>()
            mMap[key] = levelText
            subscriber?.onNext(mMap)

            if (LogEnable.BATTERY) {
                Log.e("BATTERY", levelText)
            }
        }
    }

    // didUpdateValueForCharacteristic
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(c)
        if (c != null) {
            if (c == dataC) {
                // Decoded only for the log; the published map decodes the value again through
                // getMQTTMap.
                val value = getValueFromDataC()

                if (LogEnable.BATTERY) {
                    Log.e("BATTERY", value.toString())
                }

                subscriber?.onNext(mqttMap)
            }
        }
    }

    /**
     * Returns the first byte as an unsigned 0 to 255, or 0 for an empty value.
     */
    private fun getValueFromDataC(): Int {
        val value = dataC!!.value
        var off = 0
        if (value.size < 1)
            return 0

        return (value[off++].toInt() and 0xFF)
    }

    override fun getMQTTMap(): Map<String, String> {
        val mMap = HashMap<String, String>()
        // Formats the unsigned level, so a byte 0xC8 becomes "200" here, unlike the read path.
        mMap[key] = String.format(Locale.SIMPLIFIED_CHINESE, "%d", getValueFromDataC())

        return mMap
    }

    companion object {
        val key = "battery"

        fun isCorrectService(service: BluetoothGattService): Boolean {
            // Matches when the service UUID string equals the battery service UUID string.
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_BATTERY_SERV.toString()) == 0
        }
    }

}
