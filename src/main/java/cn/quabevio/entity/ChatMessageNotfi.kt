/*
 * Wraps a list of notification entries in one EntityBase object; each entry is also an EntityBase,
 * and every one of its fields is a nullable string.
 */
package cn.quabevio.entity

import java.util.ArrayList

data class ChatMessageNotfi (
        var chat_message_notfi_list:ArrayList<ChatMessageNotfiList>

):EntityBase()
{
        data class ChatMessageNotfiList (
                var id:String?,
                var uid:String?,
                var m_uid:String?,
                var content:String?,
                var img_url:String?,
                var type:String?,
                var notif_type:String?,
                var content_type:String?,
                var is_read:String?,
                var is_del:String?,
                var add_time:String?
        ):EntityBase()
}
