/*
 * Callback for the server request that marks the user's cloud system messages deleted, sent by
 * DataBaseHandler.clearDbMessage; a 200 reply is only logged with ownerUid, and errors are
 * ignored.
 */
package cn.quabevio.database

import android.util.Log

import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheResponse

class ClearDbMessageListener constructor(private val ownerUid: String) : SubscriberOnNextListener<TheResponse<Any>> {
    override fun onNext(t: TheResponse<Any>) {
        if (t.code == 200) {
            Log.e("DataBaseHandler", "设置 我 $ownerUid 所有云端系统消息为删除")
        }
    }

    override fun onError(message: String) {
    }

    override fun onError(message: String, data: Any, code: Int) {}
}
