/*
 * Holds one interaction record as fourteen mutable, non-null String properties, extending
 * EntityBase.
 */
package cn.quabevio.entity

/**
 * Data-class equals, hashCode and copy cover only these constructor properties.
 */
data class Interaction(
    var post_id: String,
    var content: String,
    var other_img_0: String,
    var img_top: String,
    var nickname: String,
    var type: String,
    var cid: String,
    var comment_content: String,
    var add_time: String,
    var is_read: String,
    var reply_img_top: String,
    var reply_nickname: String,
    var comment_id: String,
    var reply_content: String
) : EntityBase()
