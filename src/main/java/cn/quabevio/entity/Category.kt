package cn.quabevio.entity

/**
 * 类别
 */
data class Category(
    var id: String,
    var uid:String,
    var title:String,
    var content:String,
    var comment_count:String,
    var browse_count:String,
    var likes:String,
    var other_img_0:String,
    var img_nums:String,
    var is_record:String,
    var img_top:String,
    var nickname:String,
    var is_like:String,
    var width:String,
    var height:String,
    var add_time:String
): EntityBase()
