/*
 * Holds one community post's detail, its images and its comments, each as a nested type extending
 * EntityBase. Any of the three parts may be null, but every nested field is a non-null String,
 * including counts, sizes and flags.
 */
package cn.quabevio.entity

/**
 * A plain class, not a data class, so two instances compare by identity.
 */
class CommunityDetailBean(
    var detail: DetailBean?,
    var img_data: List<ImgDataBean>?,
    var comments: List<CommentsBean>?
) :
    EntityBase() {
    /**
     * equals and hashCode cover all sixteen properties; likes, counts and is_like must be parsed
     * before use as numbers.
     */
    data class DetailBean(
        var id: String,
        var uid: String,
        var content: String,
        var add_time: String,
        var likes: String,
        var img_nums: String,
        var comment_count: String,
        var browse_count: String,
        var p_id: String,
        var is_record: String,
        var img_top: String,
        var nickname: String,
        var play_info: String,
        var play_orbit: String,
        var duration: String,
        var is_like: String
    ) : EntityBase()

    /**
     * width and height are Strings, so any sizing must parse them first.
     */
    data class ImgDataBean(
        var img_url: String,
        var width: String,
        var height: String,
        var content: String
    ) : EntityBase()

    data class CommentsBean(
        var id: String,
        var uid: String,
        var img_top: String,
        var nickname: String,
        var signature: String,
        var pid: String,
        var comment_content: String,
        var comment_count: String,
        var add_time: String,
        var is_delete: String
    ) : EntityBase()
}
