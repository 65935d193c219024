/*
 * Finds a display service's data and control characteristics by matching UUID strings and stores
 * them in the inherited dataC and configC fields. Every lifecycle and update hook is empty, so the
 * profile only records these two characteristics. The companion's isCorrectService decides whether
 * a service is this display service.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context

import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile

class DisplayProfile
constructor(context: Context, device: BluetoothDevice, service: BluetoothGattService, controller: BluetoothLeService) : GenericBluetoothProfile(context, device, service, controller) {

    init {

        // Iterate through the characteristics and find the right ones.
        val cList = service.characteristics
        // A characteristic matching the data UUID is never checked against the control UUID. A
        // field whose UUID is absent is left unassigned by this loop.
        for (c in cList) {
            val tmpUUID = c.uuid.toString()

            if (tmpUUID == DisplayProfile.TI_SENSORTAG_TWO_DISPLAY_DATA_UUID) dataC = c
            else if (tmpUUID == DisplayProfile.TI_SENSORTAG_TWO_DISPLAY_CONTROL_UUID) configC = c
        }
    }

    override fun enableService() {

    }

    override fun disableService() {

    }

    override fun configureService() {

    }

    override fun deConfigureService() {

    }

    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {

    }

    companion object {

        /**
         * These are var, so reassigning one changes what later instances and isCorrectService
         * match.
         */
        var TI_SENSORTAG_TWO_DISPLAY_SERVICE_UUID = "f000ad00-0451-4000-b000-000000000000"
        var TI_SENSORTAG_TWO_DISPLAY_DATA_UUID = "f000ad01-0451-4000-b000-000000000000"
        var TI_SENSORTAG_TWO_DISPLAY_CONTROL_UUID = "f000ad02-0451-4000-b000-000000000000"

        fun isCorrectService(service: BluetoothGattService): Boolean {

            // Exact, case-sensitive string comparison against the lowercase form that
            // UUID.toString produces.
            if (service.uuid.toString().compareTo(TI_SENSORTAG_TWO_DISPLAY_SERVICE_UUID) == 0) return true
            return false
        }
    }
}
