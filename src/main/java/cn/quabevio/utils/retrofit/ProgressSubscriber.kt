/*
 * Wraps an RxJava 1 Subscriber so that a progress dialog appears when the subscription starts and
 * is dismissed on completion or error. Results and mapped error messages go to the caller's
 * SubscriberOnNextListener. Dialog control goes through ProgressDialogHandler messages, and this
 * subscriber also serves as that handler's cancel listener. Once the dialog is dismissed, the
 * handler reference is dropped and any further show or dismiss call does nothing.
 */
package cn.quabevio.utils.retrofit

import android.content.Context

import cn.quabevio.R

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import rx.Subscriber

/**
 * 用于在Http请求开始时，自动显示一个ProgressDialog
 * 在Http请求结束是，关闭ProgressDialog
 * 调用者自己对请求数据进行处理
 */
class ProgressSubscriber<T>(context: Context, isShow: Boolean,
                            listener: SubscriberOnNextListener<T>) : Subscriber<T>(), ProgressCancelListener {
    private var mSubscriberOnNextListener: SubscriberOnNextListener<T>?
    private var mContext: Context? = null
    private var dialogHandler: ProgressDialogHandler?

    init {
        this.mSubscriberOnNextListener = listener
        mContext = context
        // Passed as non-cancelable, so the dialog never registers a cancel listener and never
        // calls onCancelProgress from here.
        dialogHandler = ProgressDialogHandler(context, this, false, isShow)
    }

    private fun showProgressDialog() {
        dialogHandler?.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG)?.sendToTarget()
    }

    private fun dismissProgressDialog() {
        if (dialogHandler != null) {
            dialogHandler!!.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget()
            // Dropping the handler turns repeat dismissals and any later show into no-ops.
            dialogHandler = null
        }
    }

    /**
     * 订阅开始时调用
     * 显示ProgressDialog
     */
    override fun onStart() {
        showProgressDialog()
    }

    /**
     * 完成，隐藏ProgressDialog
     */
    override fun onCompleted() {
        dismissProgressDialog()
    }

    /**
     * 对错误进行统一处理
     * 隐藏ProgressDialog
     *
     * @param e
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()

        // A ResultException without message or data (a "data":[] reply arrives as null) passes "".
        if (e is ResultException) {
            mSubscriberOnNextListener!!.onError(e.errMsg ?: "", e.data ?: "", e.errCode)
        } else if (e is SocketTimeoutException) {
            mSubscriberOnNextListener!!.onError(mContext!!.getString(R.string.common_270_txt))
        } else if (e is ConnectException) {
            mSubscriberOnNextListener!!.onError(mContext!!.getString(R.string.common_271_txt))
        } else if (e is NoRouteToHostException) {
            mSubscriberOnNextListener!!.onError(mContext!!.getString(R.string.common_382_txt))
        } else if(e is UnknownHostException) {
            mSubscriberOnNextListener!!.onError(mContext!!.getString(R.string.common_382_txt))
        } else {
            mSubscriberOnNextListener!!.onError(mContext!!.getString(R.string.common_272_txt))
        }

        // The dialog is dismissed only after the listener has been told of the error.
        dismissProgressDialog()
    }

    /**
     * 将onNext方法中的返回结果交给Activity或Fragment自己处理
     *
     * @param t 创建Subscriber时的泛型类型
     */
    override fun onNext(t: T) {
        if (mSubscriberOnNextListener != null)
            mSubscriberOnNextListener!!.onNext(t)
    }

    /**
     * 取消ProgressDialog的时候，取消对observable的订阅，同时也取消了http请求
     */
    override fun onCancelProgress() {
        // The check keeps a repeated cancel from unsubscribing twice.
        if (!this.isUnsubscribed) {
            this.unsubscribe()
        }
    }
}
