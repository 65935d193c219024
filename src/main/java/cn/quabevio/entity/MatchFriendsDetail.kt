package cn.quabevio.entity

/**
 * Every field, counts included, is held as a String, so callers must parse numbers themselves.
 */
data class MatchFriendsDetail(
    var uid: String,  //偶遇用户ID
    var date: String,   //匹配日期（Y-m-d）
    var i_likes: String, //我喜欢的
    var i_unlikes: String,   //不喜欢的
    var likes_me: String, //喜欢我的
    var matched_counts: String   //累计成功匹配


) : EntityBase()
