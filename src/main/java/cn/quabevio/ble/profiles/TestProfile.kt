/*
 * Binds a profile to the test service: construction keeps the test data characteristic as dataC,
 * and the lifecycle and notification hooks are left empty.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.ble.sensortag.SensorTagGatt

class TestProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfile(context, device, service, controller) {

    /**
     * Keeps the last characteristic that matches the test data UUID; with none, dataC stays as the
     * base class set it.
     */
    init {
        val arrChara = service.characteristics

        for (chara in arrChara) {



            if (chara.uuid.toString().equals(SensorTagGatt.UUID_TST_DATA.toString())) {
                dataC = chara
            }


        }
    }

    override fun configureService() {
    }

    override fun deConfigureService() {
    }

    override fun enableService() {
    }

    override fun disableService() {


    }

    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {



    }


    companion object {
        /**
         * Matches when the UUID strings are exactly equal.
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_TST_SERV.toString()) == 0
        }

    }
}
