package cn.quabevio.entity

/**
 * 个推透传消息解析后的字段，字段名即 payload 的键名
 */
class notifData {
    var nickname: String? = null
    var type: String? = null
    var content: String? = null
    var deviceName: String? = null
    var productKey: String? = null
    var img_top: String? = null
    var uid: String? = null
    var time: String? = null
    var id: String? = null
    var nickName: String? = null
    var target_type: String? = null
    var sex: String? = null
    var m_uid: String? = null
    var user_role: String? = null
    var m_nickname: String? = null
    var m_img_top: String? = null
    var m_user_role: String? = null
    var notif_type: String? = null
    var content_type: String? = null
    var is_read: String? = null
    var is_del: String? = null
    var title: String? = null
    var target_content: String? = null
    var intro: String? = null
    var add_time: String? = null
    var cover: String? = null
}
