/*
 * Wraps a mutable ArrayList of community comment records; the wrapper and each record extend
 * EntityBase.
 */
package cn.quabevio.entity

import java.util.ArrayList

data class CommunityComment(var community_interactive_comment_list: ArrayList<CommunityCommentList>) : EntityBase() {

    /**
     * All fields, counts and flags included, are non-null Strings, so any numeric or boolean use
     * needs parsing by the caller.
     */
    data class CommunityCommentList(
        var id: String,
        var uid: String,
        var c_uid: String,
        var pid: String,
        var comment_content: String,//评论内容
        var add_time: String,//添加数据的时间
        var sort: String,
        var likes: String,//点赞数
        var browse_count: String,//浏览数
        var comment_count: String,//评论数
        var is_read: String,//是否已读
        var is_del: String
    ) : EntityBase()
}
