package cn.quabevio.ble.sensortag

/**
 * Barometer calibration shared by the profiles: the coefficients read from the sensor, and the
 * first pressure reading, taken as height zero.
 */
object BarometerCalibrationCoefficients {
    var barometerCalibrationCoefficients: List<Int>? = null
    var heightCalibration = 0.0
}
