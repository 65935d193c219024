/*
 * ApplyData wraps a list of ApplyList entries, one per friend request;
 * getUserFriendRequestMessagesDetailPage builds them from the local table.
 */
package cn.quabevio.entity

data class ApplyData(/// 申请好友列表列表
        var apply_list: ArrayList<ApplyList>
) : EntityBase() {

    data class ApplyList constructor(
            var uid: String?, // uid
            var id: String?,
            var mobile: String?,
            var accept: Int?, // 是否同意，1同意,0待同意,2拒绝
            var name: String?, // 用户名
            var add_time: String?,
            var img_top: String?,
            var nickname: String?, // 别名
            var format_time: String? // 时间
    ) : EntityBase() {
        /**
         * Named putAccept on the JVM because the accept property already generates setAccept
         * there; Kotlin callers still call it setAccept.
         */
        @JvmName("putAccept") fun setAccept(accept: Int?) { this.accept = accept }
    }

}
