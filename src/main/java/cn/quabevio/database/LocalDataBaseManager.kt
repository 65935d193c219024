/*
 * Keeps a local SQLite copy of chats, friend requests, system and community notices, friend
 * profiles, friend lists and blacklists, and reads it back as list items and unread counts.
 * Writers build ContentValues with the values helpers and store them with save (replace on a
 * UNIQUE clash) or saveFriendInfo (update, else insert). Readers go through query, which maps each
 * cursor row with bean or an entity constructor. getInstance must run first, since it opens the
 * dbRead and dbWrite handles that every read and write dereferences. Friend lists and
 * system-message flags are synced with the server, and statistics are kept as per-user JSON in
 * SPHelper.
 */
package cn.quabevio.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import cn.quabevio.application.App
import cn.quabevio.entity.ApplyData
import cn.quabevio.entity.ChatMessageNotfi
import cn.quabevio.entity.DesireStatistics
import cn.quabevio.entity.MessageList.MessageBean
import cn.quabevio.entity.Statistics
import cn.quabevio.entity.SystemMessage
import cn.quabevio.entity.UID
import cn.quabevio.entity.UserBlack
import cn.quabevio.entity.UserFriend
import cn.quabevio.ui.activity.MessageActivity
import cn.quabevio.ui.view.CustomListView
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.google.gson.Gson
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * File name of the database; dbMessageCounts reports the size of this file.
 */
const val DataBaseLocalName = "app1.sqlite"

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
 * Process-wide singleton and its two handles, set by getInstance through initDataBase; until then
 * the handles are null, and every query and write dereferences them with !!.
 */
internal var instance: DataBaseHandler? = null
internal var dbRead: SQLiteDatabase? = null
internal var dbWrite: SQLiteDatabase? = null

/**
 * Newest first, with add_time compared as a number and ties broken by later insertion (higher
 * rowid). Example: add_time '99' sorts below '100' here, although as text '99' is the greater.
 */
private const val ORDER = "ORDER BY CAST(add_time AS INTEGER) DESC, rowid DESC"

/**
 * 本地消息库。各表的列取自存入该表的实体；值一律以 ? 参数传入。
 */
class DataBaseHandler private constructor(private val context: Context) : SQLiteOpenHelper(context, DataBaseLocalName, null, DATABASE_VERSION) {

    companion object {
        /**
         * The first call creates the helper with the application context, so no Activity is held,
         * and opens both handles; later calls return the same object.
         */
        fun getInstance(context: Context): DataBaseHandler? {
            if (instance == null) instance = DataBaseHandler(context.applicationContext).apply { initDataBase() }
            return instance
        }
    }

    /**
     * Table name to its column list; columns carry no declared type. The UNIQUE column, or the uid
     * and black_uid pair for the blacklist, is what save's replace-on-conflict matches, so saving
     * a row with an existing id replaces the old row. add_time defaults to the insert time in
     * epoch seconds, stored as text.
     */
    private val tables = mapOf(
            CommunityInteractiveMessagesTableName to "id UNIQUE, cid, rid, post_id, uid, c_uid, type, is_read DEFAULT '0', is_del",
            ChatMessagesTableName to "id UNIQUE, uid, m_uid, content, img_url, type, notif_type, content_type, is_read DEFAULT '0', is_del, add_time DEFAULT (strftime('%s','now'))",
            FriendsAddMessagesTableName to "id UNIQUE, uid, mobile, add_time DEFAULT (strftime('%s','now')), mark, accept DEFAULT '0', name, pa_id",
            FriendsLikeTableName to "id UNIQUE, uid, m_uid, type, look, add_time",
            FriendsListsTableName to "id, uid UNIQUE, friend_lists", // friend_lists: 以逗号分隔的好友 uid
            FriendsInfoTableName to "uid UNIQUE, nickname, sex, age, is_online, img_top, city, op_uid, user_role, deviceName, deviceSecret, productKey, pa_id",
            SystemMessagesTableName to "id UNIQUE, cover, uid, title, pic_url, content, target_type, target_content, detail, type, add_time DEFAULT (strftime('%s','now')), is_read DEFAULT '0', is_del, intro",
            UserBlackTableName to "id, uid, black_uid, add_time, UNIQUE(uid, black_uid)",
            PostsCommentReplyMessagesTableName to "id UNIQUE, cid, uid, c_uid, reply_content, add_time, is_read DEFAULT '0', is_del",
            PostsLikesMessagesTableName to "id UNIQUE, uid, c_uid, post_id, is_like, add_time",
            PostsCommentMessagesTableName to "id UNIQUE, uid, c_uid, pid, comment_content, add_time, sort, likes, browse_count, comment_count, is_read DEFAULT '0', is_del",
            UserDesireRecordTableName to "uid, img_top, foreplay_period, pleasure_stage, total_duration, calories, pressure, vibration_times, add_time, play_info, achievement, play_orbit, praise, ambientTemp, private_tight",
            UserDesireReportTableName to "id UNIQUE, uid, foreplay_period, pleasure_stage, calories, score_report, total_duration, pressure, ambientTemp, vibration_times, private_tight, fun_id, add_time")
    /**
     * Tables emptied by clearDbMessage; friend profiles, friend lists, the blacklist, liked users
     * and the desire tables are kept.
     */
    private val messageTables = listOf(ChatMessagesTableName, FriendsAddMessagesTableName, SystemMessagesTableName, CommunityInteractiveMessagesTableName,
            PostsCommentReplyMessagesTableName, PostsLikesMessagesTableName, PostsCommentMessagesTableName)

    /**
     * Current user's uid, read from preferences on every access, so it follows account changes.
     */
    private val me: String get() = SPHelper.instance.getStringValue(UID)

    /**
     * IF NOT EXISTS lets onUpgrade rerun this without failing on tables that already exist.
     */
    override fun onCreate(db: SQLiteDatabase) = tables.forEach { (name, columns) -> db.execSQL("CREATE TABLE IF NOT EXISTS $name ($columns)") }

    /**
     * Only creates tables that are missing; columns added in tables for an existing table are not
     * applied to the file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)

    /**
     * Opens the file, running onCreate when it is first created, and caches the handles used by
     * query and the writers.
     */
    fun initDataBase() {
        dbWrite = writableDatabase
        dbRead = readableDatabase
    }

    /**
     * Binds args to the ? placeholders in order, maps each row with row and closes the cursor when
     * done; a query with no rows gives an empty list.
     */
    private fun <T> query(sql: String, vararg args: String, row: (Cursor) -> T): ArrayList<T> = dbRead!!.rawQuery(sql, args).use { c ->
        val list = ArrayList<T>()
        while (c.moveToNext()) list.add(row(c))
        list
    }

    /**
     * Gives null when the result set has no such column, so bean also works for queries that
     * select only some columns.
     */
    private fun Cursor.str(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }

    /**
     * Fills the list item from the row's same-named columns, null where a query did not select
     * one, and tags it with itemType.
     */
    private fun bean(c: Cursor, itemType: String) = MessageBean(c.str("uid"), c.str("id"), c.str("nickname"), c.str("deviceName"), c.str("img_top"),
            c.str("sex"), c.str("age"), c.str("is_online"), c.str("add_time"), c.str("content"), itemType)

    /**
     * Null values are left out, so an insert leaves those columns at their default and an update
     * leaves them unchanged.
     */
    private fun values(vararg pairs: Pair<String, String?>) = ContentValues().apply { pairs.forEach { (k, v) -> if (v != null) put(k, v) } }

    /** payload 中与表列同名的键 */
    private fun values(table: String, map: Map<String, String>) = values(*tables[table]!!.split(",").map { it.trim().substringBefore(" ") }.map { it to map[it] }.toTypedArray())

    /**
     * On a UNIQUE clash the old row is deleted and this one inserted, so columns missing from
     * values take their defaults instead of keeping old data. Returns the new rowid, or -1 on
     * failure.
     */
    private fun save(table: String, values: ContentValues) = dbWrite!!.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Updates the existing row in place and inserts only when none matched, so columns absent from
     * values keep what earlier syncs stored; a push without img_top keeps the stored avatar.
     */
    private fun saveFriendInfo(uid: String, values: ContentValues) {
        if (dbWrite!!.update(FriendsInfoTableName, values, "uid = ?", arrayOf(uid)) == 0) dbWrite!!.insert(FriendsInfoTableName, null, values)
    }

    /** 发送者资料（昵称、头像、设备...）存入好友资料表 */
    fun syncUserInfoFromNotifToInLocalDb(context: Context, map: Map<String, String>) {
        // A payload without uid is ignored; only payload keys named like FriendsInfo columns are
        // written.
        saveFriendInfo(map["uid"] ?: return, values(FriendsInfoTableName, map))
    }

    /**
     * Payload keys named like columns fill the row; without add_time the payload's time is used,
     * and with neither the column default (now) applies.
     */
    fun saveSystemMessagesFromNotifInLocalDb(map: Map<String, String>) =
            save(SystemMessagesTableName, values(SystemMessagesTableName, map).apply { if (!containsKey("add_time")) map["time"]?.let { put("add_time", it) } })

    /**
     * Maps push keys onto columns: content to mark, nickname to name, add_time or else time.
     * accept is left out, so a re-sent request replaces the old row as pending ('0').
     */
    fun saveFriendAddFromNotifInLocalDb(map: Map<String, String>) = save(FriendsAddMessagesTableName, values("id" to map["id"], "uid" to map["uid"],
            "mobile" to map["mobile"], "add_time" to (map["add_time"] ?: map["time"]), "mark" to map["content"], "name" to map["nickname"], "pa_id" to map["pa_id"]))

    fun saveCommunityMessagesFromNotifInLocalDb(map: Map<String, String>) = save(CommunityInteractiveMessagesTableName, values(CommunityInteractiveMessagesTableName, map))

    /**
     * Null fields are left out, so a message without is_read is stored unread by the column
     * default.
     */
    fun saveChatMessagesInLocalDb(m: ChatMessageNotfi.ChatMessageNotfiList) = save(ChatMessagesTableName, values("id" to m.id, "uid" to m.uid,
            "m_uid" to m.m_uid, "content" to m.content, "img_url" to m.img_url, "type" to m.type, "notif_type" to m.notif_type,
            "content_type" to m.content_type, "is_read" to m.is_read, "is_del" to m.is_del, "add_time" to m.add_time))

    /**
     * uid is UNIQUE, so this replaces that user's whole stored list.
     */
    fun saveUserFriendListsInLocalDb(f: UserFriend.UserFriendLists) = save(FriendsListsTableName, values("id" to f.id, "uid" to f.uid, "friend_lists" to f.friend_lists))

    fun saveUserBlackInLocalDb(b: UserBlack.UserBlackList) = save(UserBlackTableName, values("id" to b.id, "uid" to b.uid, "black_uid" to b.black_uid, "add_time" to b.add_time))

    /**
     * Removes only the current user's entry for blackUid.
     */
    fun removeUserBlackOutInLocalDb(blackUid: String) = dbWrite!!.delete(UserBlackTableName, "uid = ? AND black_uid = ?", arrayOf(me, blackUid))

    /**
     * Removes every row whose uid or m_uid is the given uid, that is, the whole conversation with
     * that user.
     */
    fun deleteLocalChatMessage(uid: String) = dbWrite!!.delete(ChatMessagesTableName, "uid = ? OR m_uid = ?", arrayOf(uid, uid))

    /**
     * Any accept other than '0' takes the request out of the unread count.
     */
    fun setLocalFriendAddCommand(id: String, accept: String) = dbWrite!!.update(FriendsAddMessagesTableName, values("accept" to accept), "id = ?", arrayOf(id))

    /**
     * Marks every row read, with no filter.
     */
    fun setLocalCommunityInteractiveMessagesHaveRead() = dbWrite!!.update(CommunityInteractiveMessagesTableName, values("is_read" to "1"), null, null)

    /** 从服务器取好友列表，存入好友表与好友资料表；好友有变时让打开的消息页与好友列表（下拉刷新的监听）重新读取 */
    fun syncUserFriendListsInLocalDb(context: Context) {
        // A single page of up to 1000 entries is fetched.
        RetrofitFactory.instance.chatService.getUserFriend(TheRequest().add("page", "1").add("page_size", "1000"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(context, false, object : SubscriberOnNextListener<TheResponse<ArrayList<MessageBean>>> {
                    override fun onNext(t: TheResponse<ArrayList<MessageBean>>) {
                        val friends = t.data
                        // A non-200 code or missing data leaves local data untouched; the onError
                        // callbacks do nothing either.
                        if (t.code != 200 || friends == null) return
                        // Profiles are updated even when the list turns out unchanged; entries
                        // without uid are skipped.
                        friends.forEach { saveFriendInfo(it.uid ?: return@forEach, values("uid" to it.uid, "nickname" to it.nickname, "sex" to it.sex,
                                "age" to it.age, "is_online" to it.is_online, "img_top" to it.img_top, "deviceName" to it.deviceName)) }
                        // The list keeps server order, so the same friends in another order count
                        // as a change: stored A,B and received B,A triggers a save and refresh.
                        val uids = friends.mapNotNull { it.uid }.joinToString(",")
                        // An unchanged list ends here, with no broadcast and no refresh.
                        if (uids == storedFriendLists()) return
                        // Stored under the current user's uid, which is UNIQUE, replacing the
                        // previous list.
                        save(FriendsListsTableName, values("uid" to me, "friend_lists" to uids))
                        // Tells an open message screen to reload, and refreshes the context
                        // directly when it is a pull-to-refresh listener.
                        App.postBroadcastSignalToActivity(context, MessageActivity.MESSAGESUIUPDATE)
                        (context as? CustomListView.OnRefreshListener)?.onRefresh()
                    }

                    override fun onError(message: String) {}
                    override fun onError(message: String, data: Any, code: Int) {}
                }))
    }

    /** 本地存的好友 uid，以逗号分隔 */
    private fun storedFriendLists(): String? = query("SELECT friend_lists FROM $FriendsListsTableName WHERE uid = ?", me) { it.getString(0) }.firstOrNull()

    /** 本地好友列表（不含拉黑的），在线的在前；本地没有或缺资料时向服务器同步 */
    fun requestFriendsList(context: Context): ArrayList<MessageBean> {
        // Uids the current user has blacklisted, dropped from the result.
        val black = query("SELECT black_uid FROM $UserBlackTableName WHERE uid = ?", me) { it.getString(0) }
        // No stored list gives an empty result; blank entries from stray commas are dropped.
        val uids = storedFriendLists()
                ?.split(",")?.filter { it.isNotBlank() && it !in black } ?: listOf()
        // Every stored profile keyed by uid; a friend with no profile row gets a bean holding only
        // uid.
        val byUid = query("SELECT * FROM $FriendsInfoTableName") { bean(it, App.ENotifType_FriendLists) }.associateBy { it.uid }
        val list = ArrayList(uids.map { uid -> byUid[uid] ?: MessageBean(uid = uid, itemType = App.ENotifType_FriendLists) })
        // The fetch is asynchronous, so this call still returns the local list, and a changed list
        // is announced by the sync's broadcast.
        if (list.isEmpty() || list.any { it.nickname == null }) syncUserFriendListsInLocalDb(context)
        // Stable sort by is_online, greatest first, so friends with the same status keep their
        // stored order.
        list.sortWith(RequestFriendsListComparator())
        return list
    }

    /** 每个会话最新的一条聊天消息，新的在前 */
    fun requestUserLatestChatMessages(): ArrayList<MessageBean> {
        // 同一秒（add_time 为秒）的消息取后存的：比较 add_time × 10^9 + rowid
        val list = query("SELECT c.id, c.p AS uid, c.content, c.add_time, MAX(CAST(c.add_time AS INTEGER) * ? + c.r), i.nickname, i.deviceName, i.img_top, i.sex, i.age, i.is_online " +
                "FROM (SELECT rowid AS r, *, CASE WHEN uid = ? THEN m_uid ELSE uid END AS p FROM $ChatMessagesTableName) c " +
                "LEFT JOIN $FriendsInfoTableName i ON i.uid = c.p GROUP BY c.p", "1000000000", me) { bean(it, App.ENotifType_Chat) }
        // Each row above is one conversation: p is the other party (m_uid when uid is me, else
        // uid), and MAX makes SQLite take the other columns from the row with the largest key.
        // Example: add_time 100 with rowids 5 and 7 gives 100000000005 and 100000000007, so row 7
        // wins, while add_time 101 with rowid 3 gives 101000000003 and beats both. Conversations
        // without a profile still appear, with null nickname. The sort then puts the greatest
        // add_time text first.
        list.sortWith(RequestUserLatestChatMessagesComparator())
        return list
    }

    /**
     * Newest friend request only, or null when there is none; nickname falls back to the name
     * stored with the request, and mark is shown as content.
     */
    fun requestUserLatestFriendRequestMessages(): MessageBean? = query("SELECT f.id, f.uid, f.mark AS content, f.add_time, IFNULL(i.nickname, f.name) AS nickname, " +
            "i.img_top, i.sex, i.age, i.is_online, i.deviceName FROM $FriendsAddMessagesTableName f LEFT JOIN $FriendsInfoTableName i ON i.uid = f.uid " +
            "ORDER BY CAST(f.add_time AS INTEGER) DESC, f.rowid DESC LIMIT 1") { bean(it, App.ENotifType_Friend_Add) }.firstOrNull()

    /**
     * Shows title, or content when title is null; null when the table is empty.
     */
    fun requestSystemLatestMessages(): MessageBean? =
            query("SELECT id, IFNULL(title, content) AS content, add_time FROM $SystemMessagesTableName $ORDER LIMIT 1") { bean(it, App.ENotifType_System) }.firstOrNull()

    /**
     * Latest by insertion order, as this table has no add_time; only id and c_uid (as uid) are
     * filled.
     */
    fun getUserLatestPostMessages(): MessageBean? =
            query("SELECT id, c_uid AS uid FROM $CommunityInteractiveMessagesTableName ORDER BY rowid DESC LIMIT 1") { bean(it, App.ENotifType_Community) }.firstOrNull()

    /** 好友申请，按页（从 1 起）新的在前 */
    fun getUserFriendRequestMessagesDetailPage(context: Context, page: Int, pageSize: Int): ArrayList<ApplyData.ApplyList> =
            query("SELECT f.*, i.img_top, IFNULL(i.nickname, f.name) AS nickname FROM $FriendsAddMessagesTableName f LEFT JOIN $FriendsInfoTableName i ON i.uid = f.uid " +
                    "ORDER BY CAST(f.add_time AS INTEGER) DESC, f.rowid DESC LIMIT ? OFFSET ?", "$pageSize", "${(page - 1) * pageSize}") {
                // accept that is not a number becomes null, format_time is left null, and nickname
                // falls back to the request's name.
                ApplyData.ApplyList(it.str("uid"), it.str("id"), it.str("mobile"), it.str("accept")?.toIntOrNull(), it.str("name"), it.str("add_time"),
                        it.str("img_top"), it.str("nickname"), null)
            }

    /** 系统通知，按页（从 1 起）新的在前；读过后本地与云端都设为已读 */
    fun getLocalSystemMessagesDetailPage(context: Context, page: Int, pageSize: Int): ArrayList<SystemMessage> {
        // Page 3 with pageSize 20 skips 40 rows and reads the next 20 in ORDER; page 1 starts at
        // offset 0. Null columns become empty strings.
        val list = query("SELECT * FROM $SystemMessagesTableName $ORDER LIMIT ? OFFSET ?", "$pageSize", "${(page - 1) * pageSize}") {
            SystemMessage(it.str("id") ?: "", it.str("title") ?: "", it.str("intro") ?: "", it.str("cover") ?: "", it.str("target_type") ?: "",
                    it.str("target_content") ?: "", it.str("add_time") ?: "")
        }
        // Runs after the read and marks every unread system message read, not only this page; the
        // server is told only when at least one row changed, so repeat visits send no request.
        if (dbWrite!!.update(SystemMessagesTableName, values("is_read" to "1"), "is_read = ?", arrayOf("0")) > 0) {
            RetrofitFactory.instance.chatService.setSystemMessagesRead(TheRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProgressSubscriber(context, false, GetLocalSystemMessagesDetailPageListener(me)))
        }
        return list
    }

    /** 未读：收到的聊天、系统通知、互动消息，与待处理的好友申请 */
    val userAllUnreadNotifFromLocalDb: Int @JvmName("userAllUnreadNotifCount") get() = getUserAllUnreadNotifFromLocalDb()

    /**
     * Adds four counts in one row, so [0] always exists. Chats whose uid is me are not counted,
     * and friend requests count while accept is '0'.
     */
    fun getUserAllUnreadNotifFromLocalDb(): Int = query("SELECT (SELECT COUNT(*) FROM $ChatMessagesTableName WHERE is_read = ? AND uid <> ?) + " +
            "(SELECT COUNT(*) FROM $SystemMessagesTableName WHERE is_read = ?) + (SELECT COUNT(*) FROM $FriendsAddMessagesTableName WHERE accept = ?) + " +
            "(SELECT COUNT(*) FROM $CommunityInteractiveMessagesTableName WHERE is_read = ?)", "0", me, "0", "0", "0") { it.getInt(0) }[0]

    /** 我喜欢的、喜欢我的、互相喜欢的人数与标签，即 syncStatisticsInLocalDb 存下的服务器统计；未存时为 null */
    val matchFriendsStatistics: Statistics? get() = stored("matchFriendsStatistics", Statistics::class.java)

    /** 玩的次数、总时长、总点赞与标签，同上 */
    val userDesireStatistics: DesireStatistics? get() = stored("userDesireStatistics", DesireStatistics::class.java)

    /**
     * The key carries the uid: for user 42 the value is under matchFriendsStatistics42. Nothing
     * stored gives null; otherwise the text is parsed as JSON into type.
     */
    private fun <T> stored(key: String, type: Class<T>): T? = SPHelper.instance.getStringValue(key + me).let { if (it.isEmpty()) null else Gson().fromJson(it, type) }

    /** 从服务器取配对与欲望统计（含标签），按用户存下，供我的状态页读 */
    fun syncStatisticsInLocalDb() {
        // The two requests run independently; a failure of either is ignored and leaves its
        // earlier value in place.
        store("matchFriendsStatistics", RetrofitFactory.instance.statusService.getStatistics(TheRequest()))
        store("userDesireStatistics", RetrofitFactory.instance.statusService.getDesireStatistics(TheRequest()))
    }

    private fun <T> store(key: String, call: Observable<TheResponse<T>>) {
        // uid is taken before the request, so a reply arriving after an account switch is still
        // stored under the user who asked. The reply is written on the io thread, and null data
        // writes nothing.
        val uid = me
        call.subscribeOn(Schedulers.io()).subscribe({ t -> t.data?.let { SPHelper.instance.putStringValue(key + uid, Gson().toJson(it)) } }, {})
    }

    /** 本地库文件的字节数 */
    val dbMessageCounts: Long get() = context.getDatabasePath(DataBaseLocalName).length()

    /** 清空本地各类消息，并把云端系统消息设为删除 */
    fun clearDbMessage(context: Context) {
        messageTables.forEach { dbWrite!!.delete(it, null, null) }
        // VACUUM rewrites the file so freed pages are returned and dbMessageCounts shows the
        // smaller size.
        dbWrite!!.execSQL("VACUUM")
        // Local rows are already gone and do not wait for this call; the listener only logs a 200
        // reply.
        RetrofitFactory.instance.chatService.setSystemMessagesDeleted(TheRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(context, false, ClearDbMessageListener(me)))
    }
}
