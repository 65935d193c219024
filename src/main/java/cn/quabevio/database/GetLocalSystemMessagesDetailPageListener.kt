/*
 * Callback for the server request that marks cloud system messages read, sent by
 * DataBaseHandler.getLocalSystemMessagesDetailPage; a 200 reply is only logged with ownerUid, and
 * both error callbacks do nothing.
 */
package cn.quabevio.database

import android.util.Log

import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheResponse

class GetLocalSystemMessagesDetailPageListener constructor(private val ownerUid: String) : SubscriberOnNextListener<TheResponse<Any>> {
    override fun onNext(t: TheResponse<Any>) {
        if (t.code == 200) {
            Log.e("DataBaseHandler", "设置 我 $ownerUid 所有云端系统消息为已读")
        }
    }

    override fun onError(message: String) {
    }

    override fun onError(message: String, data: Any, code: Int) {}
}
