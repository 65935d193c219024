/*
 * Forwards push SDK log lines to Logcat at info level under PUSH_LOG.
 */
package cn.quabevio.application

import android.util.Log

import com.igexin.sdk.IUserLoggerInterface

internal object GeTuiLogger : IUserLoggerInterface {
    override fun log(s: String) {
        Log.i("PUSH_LOG",s)
    }
}
