package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.LogEnable
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.isSensorTag2
import cn.quabevio.ble.sensortag.Sensor
import cn.quabevio.ble.sensortag.SensorTagGatt
import java.util.Locale

/**
 * Publishes the object temperature through the sampled stream of
 * GenericBluetoothProfileWithUpdate.
 */
class IRTemperatureProfile
/**
 * Initialize the Profile class
 *
 * @param context    Context for the Profile instantiating this class
 * @param device     BluetoothDevice which has the current Gatt Service
 * @param service    The current BluetoothGattService
 * @param controller BluetoothLeService used for the GATT operations
 */
(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService)
    : GenericBluetoothProfileWithUpdate(context, device, service, controller) {

    override fun didUpdateValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {
        super.didUpdateValueForCharacteristic(characteristic)
        if( characteristic != null && characteristic == dataC ){
            val value = valueFromDataC
            if( LogEnable.IR_TEMP )
                Log.e("IR_TEMP", value.toString() )
            // Every dataC update is pushed. The base stream samples these, once per 1000 ms by
            // default, since sampleDuration is not overridden here.
            subscriber?.onNext(getMQTTMap())
        }
    }

    // The object temperature is in z on SensorTag 2 devices and in y on older ones.
    private val valueFromDataC: Double
        get() {
            val point3D = Sensor.IR_TEMPERATURE.convert(dataC!!.value)
            val target : Double
            if (isSensorTag2(mBTDevice) ) {
                target = point3D.z
            } else {
                target = point3D.y
            }
            return target
        }

    // dataC is decoded again on each call and formatted to two decimals with '.', e.g. 23.456
    // becomes "23.46".
    override fun getMQTTMap(): Map<String, String> {
        val value = valueFromDataC
        val ret = HashMap<String, String>()
        ret.put(key, String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", value))
        return ret
    }

    companion object {
        /**
         * This key is shared by every instance and names the single entry of the map.
         */
        val key = "object_temp"
        /**
         * This function checks if the service is a valid TiIRTemperatureService
         *
         * @param service
         * @return true if service is valid, false if service is invalid
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_IRT_SERV.toString()) == 0
        }
    }

    init {
        for (chars in service.characteristics) {
            if (chars.uuid.toString() == SensorTagGatt.UUID_IRT_DATA.toString()) {
                dataC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_IRT_CONF.toString()) {
                configC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_IRT_PERI.toString()) {
                periodC = chars
            }
        }
    }
}
