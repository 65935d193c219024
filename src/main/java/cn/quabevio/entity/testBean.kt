/*
 * Groups three lists (banners, post types and posts), each element a nested data class extending
 * EntityBase whose fields are all mutable, non-null strings.
 */
package cn.quabevio.entity

data class testBean(
    var banner: List<BannerBean>,
    var postsType: List<PostsTypeBean>,
    var postsList: List<PostsListBean>
){
    /**
     * Kotlin generates equals, hashCode, toString and copy for this class from the eight
     * constructor properties only, so no state inherited from EntityBase takes part in them.
     */
    data class BannerBean(
        var name: String,
        var ads_data_id: String,
        var pic_url: String,
        var type: String,
        var content: String,
        var is_show: String,
        var title: String,
        var id: String
    ) : EntityBase()

    data class PostsTypeBean(
        var id: String,
        var title: String,
        var top_img: String,
        var counts: String
    ) : EntityBase()

    /**
     * Counts, flags and sizes such as likes, width and height are held as String, so any
     * arithmetic first needs parsing.
     */
    data class PostsListBean(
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
        var height: String
    ): EntityBase()
}
