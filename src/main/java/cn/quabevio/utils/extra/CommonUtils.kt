/*
 * Shows toasts from the application context that init stores, so init must be called before either
 * toast method. A message that matches a string resource name is replaced by that resource's text.
 * Otherwise the message is shown as it stands.
 */
package cn.quabevio.utils.extra

import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.quabevio.application.App

object CommonUtils {
    private var mContext: Context? = null
    /**
     * One toast is shared by both methods, so a new message replaces the text of the one on
     * screen. Its duration stays whatever the first call created it with.
     */
    private var toast: Toast? = null

    // 初始化CommonUtils
    fun init(applicationContext: Context) {
        mContext = applicationContext
    }

    fun showToast(msg: String) {
        var text = msg
        val resId = App.instance!!.searchStrIdByName(msg)
        if (resId > 0)
            text = mContext!!.getString(resId)
        // Toast
        try {
            if (toast == null) {
                toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT)
            } else {
                toast!!.setText(text)
            }
            toast!!.show()
        } catch (e: Exception) {
            // Only the short toast catches failures; the long one lets them propagate.
            Log.e("showToast", e.localizedMessage)
        }

    }

    fun showLongToast(msg: String) {
        var text = msg
        val resId = App.instance!!.searchStrIdByName(msg)
        if (resId > 0)
            text = mContext!!.getString(resId)
        // Toast
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG)
        } else {
            toast!!.setText(text)
        }
        toast!!.show()
    }

    fun tag(tag: String) {
        Log.i("quabevio", tag)
    }
}
