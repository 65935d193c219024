/*
 * Callback that ProgressDialogHandler invokes when its dialog is cancelled.
 */
package cn.quabevio.utils.retrofit

interface ProgressCancelListener {
    fun onCancelProgress()
}
