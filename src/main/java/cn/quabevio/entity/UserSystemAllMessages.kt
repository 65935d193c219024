/*
 * Wraps the list of a user's system messages returned as one entity. Each entry keeps every field,
 * including the read and delete flags, as a nullable string, so callers must handle null for any
 * of them.
 */
package cn.quabevio.entity

import java.util.ArrayList

data class UserSystemAllMessages(
        var user_system_all_messages: ArrayList<UserSystemAllMessagesList>
) : EntityBase() {
    /**
     * The nested type is referred to as UserSystemAllMessages.UserSystemAllMessagesList from
     * outside this class.
     */
    data class UserSystemAllMessagesList(
            var id: String?,
            var cover: String?,
            var uid: String?,
            var title: String?,
            var pic_url: String?,
            var content: String?,                   //消息内容
            var target_type: String?,
            var target_content: String?,
            var detail: String?,                   //消息详细
            var type: String?,                     //消息类型
            var add_time: String?,
            var is_read: String?,                   //是否显示未读
            var is_del: String?,
            var intro: String?
    ) : EntityBase()
}
