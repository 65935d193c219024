/*
 * Wraps a mutable ArrayList of reply records to community comments; the wrapper and each reply
 * extend EntityBase.
 */
package cn.quabevio.entity

import java.util.ArrayList

data class CommunityCommentReply(var community_interactive_comment_reply_list: ArrayList<CommunityCommentReplyList>) : EntityBase() {

   /**
    * Timestamps and read or delete flags are kept as plain non-null Strings.
    */
   data class CommunityCommentReplyList(
       var id: String,
       var cid: String,
       var uid: String,
       var c_uid: String,
       var reply_content: String,
       var add_time: String,
       var is_read: String,
       var is_del: String
    ) : EntityBase()
}
