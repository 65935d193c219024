/*
 * Wraps a mutable ArrayList of nested like-record entries.
 */
package cn.quabevio.entity

data class FriendsLikeRecord(
        var friends_like_list: ArrayList<FriendsLikeRecordList>
) : EntityBase() {
    /**
     * All six fields, add_time included, are kept as plain strings.
     */
    data class FriendsLikeRecordList(
            var id: String,
            var uid: String,
            var m_uid: String,
            var type: String,
            var look: String,
            var add_time: String
    ) : EntityBase()
}
