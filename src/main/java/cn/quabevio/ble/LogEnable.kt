/*
 * Holds mutable switches that gate per-sensor debug logging; most copy GLOBAL's value once, when
 * the companion object initializes.
 */
package cn.quabevio.ble

class LogEnable {

    companion object {
        var GLOBAL = false
        // Notifications
        var HUMIDITY = GLOBAL
        var LUXOMETER = GLOBAL
        var SIMPLEKEYS = GLOBAL
        var BAROMETER = GLOBAL
        var AMBIENT_TEMP = false || GLOBAL
        var BATTERY = GLOBAL
        var IR_TEMP = GLOBAL
        var MOVEMENT = GLOBAL
        var ACCELEROMETER = GLOBAL
        var DISPLAY = false
        var TI_LAMP_CONTROL = false
        // Reads
        var DEVICE_INFORMATION = GLOBAL
        // Buttons
        var OAD = GLOBAL
        // Testing
        var TEST = false
    }
}
