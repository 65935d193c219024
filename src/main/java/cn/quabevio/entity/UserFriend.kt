/*
 * Wraps a list of friend records, each holding id, uid and friend_lists as Strings.
 */
package cn.quabevio.entity

data class UserFriend(
    var user_friend_list: ArrayList<UserFriendLists>
) : EntityBase() {
    data class UserFriendLists(
        var id: String,
        var uid: String,
        var friend_lists: String
    ) : EntityBase()
}
