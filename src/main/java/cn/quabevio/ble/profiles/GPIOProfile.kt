/*
 * Wraps the IO GATT service and exposes its data, configuration, frequency and duty-cycle
 * characteristics as single-value reads and writes. The init block matches each characteristic of
 * the service by UUID string and stores it in its slot; dataC is inherited, the other three are
 * declared here. Every write hands one byte (or a byte array for frequency) to mBTLeService and
 * turns a nonzero returned code into a logged false. The reads ask the service for a read, then
 * return the first cached byte or a fallback. The configure and callback hooks do nothing, so no
 * notification path runs for this profile.
 */
package cn.quabevio.ble.profiles

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.GenericBluetoothProfile
import cn.quabevio.ble.sensortag.SensorTagGatt

class GPIOProfile
/**
 * Initialize the Profile class
 *
 * @param context    Context for the Profile instantiating this class
 * @param device     BluetoothDevice which has the current Gatt Service
 * @param service    The current BluetoothGattService
 * @param controller BluetoothLeService used for the GATT operations
 */
(context: Context, device: BluetoothDevice, service: BluetoothGattService,
 controller: BluetoothLeService) : GenericBluetoothProfile(context, device, service, controller) {
    // The init block at the end fills these slots; their null initializers run first because they
    // are declared above it, so moving init above them would let these initializers erase the
    // matches.
    var confC: BluetoothGattCharacteristic? = null
    var freqC: BluetoothGattCharacteristic? = null
    var ducyC: BluetoothGattCharacteristic? = null

    // Blocking write of one byte to the inherited dataC slot; a nonzero code from the service is
    // logged and reported as false, zero as true.
    fun writeData(value: Byte): Boolean {
        Log.d(TAG, "pointsCallback Data[" + value + "] writing Data characteristic!")
        val error = mBTLeService.writeCharacteristic(dataC, value)
        if (error != 0) {
            Log.e(TAG, "Error[$error] writing dataC characteristic!")
            return false
        }
        return true
    }

    // Issues a read request, then returns the first byte the characteristic currently holds,
    // sign-extended, so a stored 0xFF yields -1; 255 comes back when no value is held, which no
    // byte can produce.
    fun readData(): Int {
        if (dataC != null) {
            mBTLeService.readCharacteristic(dataC)
        }

        if (dataC?.value != null) {
            return dataC!!.value[0].toInt()
        }
        return 255
    }

    fun readDucy(): Int {
        if (ducyC != null) {
            mBTLeService.readCharacteristic(ducyC)
        }

        if (ducyC?.value != null) {
            return ducyC!!.value[0].toInt()
        }
        // Fallback 255 * 256 + 255 = 65535, outside the -128..127 range a single signed byte can
        // return.
        return 255 * 256 + 255
    }

    fun clearRequestQue() {
        mBTLeService.clearRequestToQueue()
    }

    // Same true/false contract as writeData, but the byte goes through the service's non-blocking
    // write call.
    fun writeDataWithoutBlocking(value: Byte): Boolean {
        Log.d(TAG, "pointsCallback Data[" + value + "] No bock writing DataC characteristic!")
        val error = mBTLeService.writeCharacteristicWithoutBlocking(dataC, value)
        if (error != 0) {
            Log.e(TAG, "Error[$error] writing dataC characteristic!")
            return false
        }
        return true
    }

    fun writeConf(value: Byte): Boolean {
        val error = mBTLeService.writeCharacteristic(confC, value)
        if (error != 0) {
            Log.e(TAG, "Error[$error] writing confC characteristic!")
            return false
        }
        return true
    }

    // Unlike the other writes, this one sends a whole byte array, to freqC.
    fun writeFreq(value: ByteArray): Boolean {
        Log.d(TAG, "pointsCallback Freq[" + value + "] writing ducyC characteristic!")
        val error = mBTLeService.writeCharacteristic(freqC, value)
        if (error != 0) {
            Log.e(TAG, "Error[$error] writing freqC characteristic!")
            return false
        }
        return true
    }

    fun writeDucy(value: Byte): Boolean {
        Log.d(TAG, "pointsCallback Ducy[" + value + "] writing ducyC characteristic!")
        val error = mBTLeService.writeCharacteristic(ducyC, value)
        if (error != 0) {
            Log.e(TAG, "Error[$error] writing ducyC characteristic!")
            return false
        }
        return true
    }

    fun writeDucyWithoutBlocking(value: Byte): Boolean {
        Log.d(TAG, "pointsCallback Ducy[" + value + "] No bock writing ducyC characteristic!")
        val error = mBTLeService.writeCharacteristicWithoutBlocking(ducyC, value)
        if (error != 0) {
            Log.e(TAG, "Error[$error] writing ducyC characteristic!")
            return false
        }
        return true
    }

    fun waitIdle(timeout: Int) {
        mBTLeService.waitIdle(timeout)
    }

    /**
     * The IO service needs no configuration
     */
    override fun configureService() {}

    /**
     * The IO service needs no deconfiguration
     */
    override fun deConfigureService() {}

    /**
     * Called after a characteristic has been read; nothing to do here
     */
    override fun didReadValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {

    }

    override fun didUpdateValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {
    }

    /**
     * Called after a characteristic has been written; nothing to do here
     */
    override fun didWriteValueForCharacteristic(characteristic: BluetoothGattCharacteristic?) {

    }

    companion object {
        private const val TAG = "GPIOProfile"

        /**
         * This function checks if the service is a valid SensorTag IO service
         *
         * @param service
         * @return true if service is valid, false if service is invalid
         */
        fun isCorrectService(service: BluetoothGattService): Boolean {
            // compareTo returning 0 here means the two UUID strings are equal.
            return service.uuid.toString().compareTo(SensorTagGatt.UUID_IO_SERV.toString()) == 0
        }
    }

    // Each characteristic lands in at most one slot by UUID string and unmatched ones are ignored;
    // a slot with no match stays null, so the matching read returns its fallback.
    init {
        for (chars in service.characteristics) {
            if (chars.uuid.toString() == SensorTagGatt.UUID_IO_TEST.toString()) {
                dataC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_IO_CONF.toString()) {
                confC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_IO_FREQ.toString()) {
                freqC = chars
            } else if (chars.uuid.toString() == SensorTagGatt.UUID_IO_DUCY.toString()) {
                ducyC = chars
            }
        }
    }

}
