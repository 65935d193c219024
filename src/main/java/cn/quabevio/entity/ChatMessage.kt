/*
 * Holds one chat message as a data class extending EntityBase; every field is a string, and only
 * the first six fields may be null.
 */
package cn.quabevio.entity

data class ChatMessage(
        var id:String?,
        var img_url: String?,
    var notif_type: String?,
    var content_type: String?,
    var is_del: String?,
        var is_read: String?,
        var uid:String,
        var m_uid:String,
        var sex :String,
        var content:String,
        var status:String,
        var type:String,
        var nickname:String,
        var img_top:String,
        var m_img_top:String,
        var m_nickname:String,
        var is_sender:String,
        var add_time:String,
        var message:String
): EntityBase() {
    /**
     * The JVM name is changed so these accessors do not clash with the property getters, which
     * keep the property names; readFlag and delFlag return the same values as the properties.
     */
    @JvmName("readFlag") fun is_read() = is_read
    @JvmName("delFlag") fun is_del() = is_del
}
