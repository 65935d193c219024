package cn.quabevio.database

import android.database.sqlite.SQLiteDatabase

/**
 * Public so other code can open this same file.
 */
const val DataBaseLocalName = "app1.sqlite"

/**
 * Kept private, so changes to the tables stay within this file.
 */
private const val DATABASE_VERSION: Int = 1
private const val CommunityInteractiveMessagesTableName = "patoo_community_messages"
private const val ChatMessagesTableName = "patoo_chat_messages"


// 聊天会用到
private const val FriendsAddMessagesTableName = "patoo_friends_add_messages"
private const val FriendsLikeTableName = "patoo_friend_like"// 用来存我主动添加的哪些人的userID
private const val FriendsListsTableName = "patoo_friend_lists"
private const val FriendsInfoTableName = "patoo_friend_info"
private const val SystemMessagesTableName = "patoo_system_messages"

// 社区
private const val UserBlackTableName = "patoo_user_black"
private const val PostsCommentReplyMessagesTableName = "patoo_posts_comment_reply"
private const val PostsLikesMessagesTableName = "patoo_posts_likes"
private const val PostsCommentMessagesTableName = "patoo_posts_comment"
private const val UserDesireRecordTableName = "patoo_user_desire_row" // 我喜欢的人
private const val UserDesireReportTableName = "patoo_user_desire_report" // 喜欢我的人

/**
 * These file-level handles are shared across the module; the file declares no locking around them.
 */
internal var instance: DataBaseHandler? = null
/**
 * Separate read and write handles; both stay null until assigned elsewhere.
 */
internal var dbRead: SQLiteDatabase? = null
internal var dbWrite: SQLiteDatabase? = null
