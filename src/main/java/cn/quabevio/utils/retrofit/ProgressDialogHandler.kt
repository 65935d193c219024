/*
 * Shows and dismisses one ProgressDialog in response to messages posted to this Handler, so the
 * dialog work runs on the thread whose looper the Handler was created on. A SHOW message builds
 * the dialog once and, if show is true, displays it. A DISMISS message tears the dialog down and
 * clears it, so the next SHOW builds a new one.
 */
package cn.quabevio.utils.retrofit

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.util.Log

/**
 * 这是个Handler，用来控制ProgressDialog
 */
@SuppressLint("HandlerLeak")
class ProgressDialogHandler(private val context: Context, private val mProgressCancelListener: ProgressCancelListener, private val cancelable: Boolean, val show : Boolean) : Handler() {
    private var pd: ProgressDialog? = null


    private fun initProgressDialog() {
        // Only builds when no dialog exists, so repeated SHOW messages change nothing, even after
        // a dialog was created but not shown because show was false.
        if (pd == null) {
            pd = ProgressDialog(context)

            pd!!.setMessage("Loading...")
            pd!!.setCancelable(cancelable)

            if (cancelable) {
                pd!!.setOnCancelListener(DialogInterface.OnCancelListener { dialog -> mProgressCancelListener.onCancelProgress() })
            }

            if (!pd!!.isShowing && show) {
                pd!!.show()
            }
        }
    }


    private fun dismissProgressDialog() {
        if (pd != null) {
            try {
                pd!!.dismiss()
            } catch (e : Exception) {
                //捕获异常
                Log.e("ProgressDialogHandler:dismissProgressDialog", e.localizedMessage)
            }
            // Cleared even if dismiss threw, so a later SHOW still creates a fresh dialog.
            pd = null
        }
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            SHOW_PROGRESS_DIALOG -> initProgressDialog()
            DISMISS_PROGRESS_DIALOG -> dismissProgressDialog()
        }
    }

    companion object {
        val SHOW_PROGRESS_DIALOG = 1
        val DISMISS_PROGRESS_DIALOG = 2
    }
}
