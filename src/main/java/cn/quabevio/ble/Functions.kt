package cn.quabevio.ble

import android.bluetooth.BluetoothDevice

/**
 * A null device or name gives false; otherwise only an exact, case-sensitive match of one of four
 * names gives true.
 */
fun isSensorTag2(device: BluetoothDevice?): Boolean {

    device?.apply {
        if (name?.compareTo("SensorTag2") == 0) {
            return true
        } else if (name?.compareTo("SensorTag2.0") == 0) {
            return true
        } else if (name?.compareTo(CC2650) == 0) {
            return true
        } else if (name?.compareTo("CC2650 SensorTag LED") == 0) {
            return true
        }
    }
    return false
}
