/*
 * Wraps a service recognised by an exact UUID string match, keeping its data characteristic in
 * dataC and its command characteristic in configC. enableService issues a read of the data
 * characteristic. writeOtaControl and writeData each send one byte, to the command and data
 * characteristic respectively, and report the outcome as a Boolean. Configuration,
 * deconfiguration, disabling and value updates do nothing here.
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
import java.util.UUID

class SIOADProfile(context: Context, device: BluetoothDevice, service: BluetoothGattService,
                   controller: BluetoothLeService) : GenericBluetoothProfile(context, device, service, controller) {
    init {

        // Find relevant characteristics
        for (c in service.characteristics) {
            // java.util.UUID.toString() yields lowercase hex, so these comparisons match only
            // because the constants are written in lowercase.
            if (c.uuid.toString() == SIOADProfile.PxS32x_oad_data_UUID)
            {
                dataC = c
            } else if (c.uuid.toString() == SIOADProfile.PxS32x_command_data_UUID) {
                configC = c
            }
        }
    }

    override fun configureService() {
    }

    override fun deConfigureService() {

    }

    override fun enableService() {

        // This read is the only request made on enable, and its returned status is not examined.
        mBTLeService.readCharacteristic(dataC)
    }

    override fun disableService() {

    }

    /**
     * Incoming characteristic values are ignored by this profile.
     */
    override fun didUpdateValueForCharacteristic(c: BluetoothGattCharacteristic?) {

    }

    override fun didUpdateFirmwareRevision(fwRev: String?) {
        if (LogEnable.OAD) {
            // fwRev!! throws if the revision is null while OAD logging is on; with logging off a
            // null revision is accepted.
            Log.e("SI_OAD", fwRev!!)
        }
    }

    /**
     * @param controlRequest code that should be written to the OAD controlpoint
     * @return true if a write of the controlRequest code was successfully requested.
     */
    fun writeOtaControl(controlRequest: Byte): Boolean {
        // Any nonzero code from writeCharacteristic is logged with its value and reported as
        // false; 0 yields true.
        val ret = mBTLeService.writeCharacteristic(configC, controlRequest)

        if (ret != 0) {
            Log.e("SIOADProfile", "Error[" + ret + "] writing confC characteristic!")
            return false
        }

        return true
    }


    /**
     * 写入数据
     *
     * @param data 待发送数据
     * @return false if error happen else true.
     */
    fun writeData(data: Byte): Boolean {
        // Same contract as writeOtaControl, but the byte goes to dataC, the characteristic matched
        // by PxS32x_oad_data_UUID.
        val ret = mBTLeService.writeCharacteristic(dataC, data)

        if (ret != 0) {
            Log.e("SIOADProfile", "Error[" + ret + "] writing dataC characteristic!")
            return false
        }

        return true
    }

    companion object {

        // Constants
        val PxS32x_oad_service_UUID = "1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0"
        val PxS32x_oad_data_UUID = "984227f3-34fc-4045-a5d0-2c581f81a153"
        val PxS32x_command_data_UUID = "f7bf3564-fb6d-4e53-88a4-5e37e0326063"

        var fw_version: UUID? = UUID.fromString("4f4a2368-8cca-451e-bfff-cf0e2ee23e9f")
        var ota_version: UUID? = UUID.fromString("4cc07bcf-0868-4b32-9dad-ba4cc41e5316")

        val ACTION_PREPARE_FOR_OAD = "com.example.ti.ble.ti.profiles.ACTION_PREPARE_FOR_OAD"
        val ACTION_RESTORE_AFTER_OAD = "com.example.ti.ble.ti.profiles.ACTION_RESTORE_AFTER_OAD"

        fun isCorrectService(service: BluetoothGattService): Boolean {
            val uuid = service.uuid.toString()
            // Case-sensitive exact comparison against the lowercase service UUID text.
            return uuid.compareTo(PxS32x_oad_service_UUID) == 0
        }
    }


}
