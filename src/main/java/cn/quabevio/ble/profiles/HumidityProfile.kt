package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.ble.isSensorTag2
import cn.quabevio.ble.sensortag.Sensor
import cn.quabevio.ble.sensortag.SensorTagGatt
import java.util.Locale

/**
 * This extends the plain base, so humidity updates are only decoded and logged and are never
 * pushed to a sampling stream.
 */
class HumidityProfile
/**
 * Initialize the Profile class
 *
 * @param context    Context for the Profile instantiating this class
 * @param device     BluetoothDevice which has the current Gatt Service
 * @param service    The current BluetoothGattService
 * @param controller BluetoothLeService used for the GATT operations
 */
(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService)
    : GenericBluetoothProfile(context, device, service, controller) {

    override fun didReadValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {

    }

    override fun didWriteValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {

    }

    // Only updates of dataC are decoded; whether the value is logged depends on
    // LogEnable.HUMIDITY.
    override fun didUpdateValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(characteristic)
        if( characteristic != null && characteristic == dataC ){
            val value = valueFromDataC
            if( LogEnable.HUMIDITY )
                Log.e("HUMIDITY", value.toString() )
        }
    }

    // SensorTag 2 devices need a different conversion. Either way, the humidity is the x component
    // of the decoded point.
    private val valueFromDataC: Double
        get() {
            val point3D = if (isSensorTag2(mBTDevice)) Sensor.HUMIDITY2.convert(dataC!!.value) else Sensor.HUMIDITY.convert(dataC!!.value)
            return point3D.x
        }

    // The value is decoded again on every call. The fixed locale keeps '.' as the decimal
    // separator whatever the device locale, so 45.678 becomes "45.68".
    override fun getMQTTMap(): Map<String, String> {
        val value = valueFromDataC
        val ret = HashMap<String, String>()
        ret.put("humidity", String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value))
        return ret
    }

    companion object {

        /**
         * This function checks if the service is a valid TiHumidityService
         *
         * @param service
         * @return true if service is valid, false if service is invalid
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_HUM_SERV.toString()) == 0
        }
    }

    // Characteristics are matched by UUID string; any that do not match keep the base class
    // values.
    init {
        for (chars in service.characteristics) {
            if (chars.uuid.toString() == SensorTagGatt.UUID_HUM_DATA.toString()) {
                dataC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_HUM_CONF.toString()) {
                configC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_HUM_PERI.toString()) {
                periodC = chars
            }
        }
    }
}
