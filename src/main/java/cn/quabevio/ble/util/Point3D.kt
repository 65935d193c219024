package cn.quabevio.ble.util

/**
 * One sensor reading; sensors with fewer than three values leave the rest at 0.
 */
data class Point3D(val x: Double, val y: Double, val z: Double)
