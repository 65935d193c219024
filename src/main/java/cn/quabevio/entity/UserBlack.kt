package cn.quabevio.entity

/**
 * 黑名单
 */
class UserBlack : EntityBase() {
    data class UserBlackList(
            var id: String?,
            var uid: String?,       // 拉黑者
            var black_uid: String?, // 被拉黑者
            var add_time: String?
    ) : EntityBase()
}
