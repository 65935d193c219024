/*
 * Wraps a mutable list of like entries, each an EntityBase subclass.
 */
package cn.quabevio.entity

data class PostLike(var post_like_list: ArrayList<PostLikeList>) : EntityBase() {
    /**
     * Every field, including flags and times, stays a raw, unparsed string.
     */
    data class PostLikeList(
            var id: String,
            var uid: String,
            var c_uid: String,
            var post_id: String,
            var is_like: String,
            var add_time: String) : EntityBase()
}
