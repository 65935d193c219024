package cn.quabevio.entity

import java.util.ArrayList

/**
 * 社区互动提示包含的列表
 *
 * @param community_interactive_messages_list 消息列表
 */
data class CommunityInteractiveMessages(
    var community_interactive_messages_list: ArrayList<CommunityInteractiveMessagesList>
) : EntityBase() {

    /**
     * 消息列表
     *
     * @param id         消息id
     * @param cid        评论id
     * @param rid        回复id
     * @param post_id    帖子id
     * @param uid        用户id
     * @param c_uid      评论的用户id
     * @param type       消息类型
     * @param is_read    是否已读
     * @param is_del     是否已删除
     */
    data class CommunityInteractiveMessagesList(
        var id: String,
        var cid: String,
        var rid: String,
        var post_id: String,
        var uid: String,
        var c_uid: String,
        var type: String,
        var is_read: String,
        var is_del: String
    ) : EntityBase()
}
