package cn.quabevio.entity

/**
 * 本地库中的一条系统通知
 */
data class SystemMessage(
        var id: String,
        var title: String,
        var intro: String,
        var cover: String,
        var target_type: String,
        var target_content: String,
        var add_time: String
) : EntityBase()
