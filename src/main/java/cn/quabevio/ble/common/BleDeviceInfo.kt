package cn.quabevio.ble.common

import android.bluetooth.BluetoothDevice
import cn.quabevio.entity.BLEData

/**
 * A toy found by the scan: the device, its advertised name, signal strength and decoded advert.
 */
class BleDeviceInfo(val bluetoothDevice: BluetoothDevice, val deviceName: String, var rssi: Int,
                    val bleData: BLEData?, var isConnect: Boolean)
