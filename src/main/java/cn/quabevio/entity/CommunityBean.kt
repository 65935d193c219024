/*
 * Holds one community post as a data class whose scalar fields are all non-null strings, together
 * with nullable lists of nested banner and post-type records; both nested types are data classes
 * extending the same base.
 */
package cn.quabevio.entity

/**
 * Counts, flags and sizes such as likes, is_like and width are stored as strings, so callers must
 * parse them before arithmetic; banner and postsType may be null.
 */
data class CommunityBean(
        var banner: ArrayList<BannerBean>?,
        var postsType: ArrayList<PostsTypeBean>?,
        var id: String,
        var uid: String,
        var title: String,
        var add_time: String,
        var content: String,
        var comment_count: String,
        var browse_count: String,
        var likes: String,
        var img_nums: String,
        var is_record: String,
        var img_top: String,
        var nickname: String,
        var other_img_0: String,
        var is_like: String,
        var width: String,
        var height: String): EntityBase() {
    /**
     * Data class equality compares all nine constructor fields, so two banners that differ only in
     * id are unequal.
     */
    data class BannerBean(var name: String,
                          var title: String,
                          var ads_data_id: String,
                          var pic_url: String,
                          var type: String,
                          var content: String,
                          var is_show: String,
                          var tiezi_id: String,
                          var id: String): EntityBase()
    /**
     * Its fields are mutable vars, so an instance used as a map key or set element should not
     * change afterwards, since its hashCode would change.
     */
    data class PostsTypeBean(var id: String,
                             var title: String,
                             var top_img: String): EntityBase()
}
