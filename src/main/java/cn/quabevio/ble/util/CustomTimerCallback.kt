package cn.quabevio.ble.util

abstract class CustomTimerCallback {
    abstract fun onTimeout()

    abstract fun onTick(tick: Int)
}
