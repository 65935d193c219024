/*
 * Declares the key name for chat friend data, plus the message-center list and its row type.
 */
package cn.quabevio.entity

//聊天
const val FRIENDDATA = "friendData"

/**
 * 消息中心列表：最新消息（聊天、好友申请、系统、互动）与好友各占一行，itemType 取 App.ENotifType_*。
 */
data class MessageList(var message_list: ArrayList<MessageBean>) : EntityBase() {
    /**
     * Every field defaults to null or false, so a row can be built from only the fields a source
     * provides.
     */
    data class MessageBean(
            var uid: String? = null,
            var id: String? = null,
            var nickname: String? = null,
            var deviceName: String? = null,
            var img_top: String? = null,
            var sex: String? = null,
            var age: String? = null,
            var is_online: String? = null,
            var add_time: String? = null,
            var content: String? = null, // 最新一条消息的内容
            var itemType: String? = null,
            var isFriend: Boolean = false,
            var isInteraction: Boolean = false
    ) : EntityBase()
}
