package cn.quabevio.entity

/**
 * 二级评论
 */
data class SecondaryComments(
    var id: String, //评论ID
    var uid: String,
    var type: String,
    var c_uid: String,
    var img_top: String,
    var nickname: String, //昵称
    var reply_content: String,
    var reply_nickname: String,
    var add_time: String //	评论时间
) : EntityBase()
