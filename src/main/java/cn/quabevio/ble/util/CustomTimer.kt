package cn.quabevio.ble.util

import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/**
 * Counts seconds on the main thread: onTick after each second, onTimeout after timeout seconds.
 * A given progress bar shows the seconds gone.
 */
class CustomTimer(private val progressBar: ProgressBar?, private val timeout: Int, private val callback: CustomTimerCallback) {
    private val handler = Handler(Looper.getMainLooper())
    private var tick = 0
    private val step = object : Runnable {
        override fun run() {
            tick++
            progressBar?.progress = tick
            if (tick >= timeout) {
                callback.onTimeout()
            } else {
                callback.onTick(tick)
                handler.postDelayed(this, 1000)
            }
        }
    }

    init {
        progressBar?.max = timeout
        handler.postDelayed(step, 1000)
    }

    fun stop() {
        handler.removeCallbacks(step)
    }
}
