/*
 * Receives push messages from the push SDK's GTIntentService and turns each transparent payload
 * into local storage, a badge count and either a system notification or a broadcast to the screen
 * that is showing. onReceiveMessageData is the main path. It checks the receive setting,
 * acknowledges and vibrates, then parses the payload text with getPayload and maps it into a
 * notifData with convert2NotifData. It then resolves notif_type, writes to the local database by
 * type, reads the unread total for the badge, and routes to the UI. The isRemoteOffLineNotifClick
 * flag is the only state shared between callbacks: onNotificationMessageClicked sets it, and the
 * next handled payload reads and clears it. The remaining callbacks store the client id and online
 * state in SPHelper or only log.
 */
package cn.quabevio.getui

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Vibrator
import android.util.ArrayMap
import android.util.Log
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.ChatMessageNotfi
import cn.quabevio.entity.notifData
import cn.quabevio.ui.activity.ApplyListActivity
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.activity.FindActivity
import cn.quabevio.ui.activity.FinishActivity
import cn.quabevio.ui.activity.GuideActivity
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.ui.activity.KageerActivity
import cn.quabevio.ui.activity.MessageActivity
import cn.quabevio.ui.activity.PlayActivity
import cn.quabevio.ui.activity.PlayInvitationActivity
import cn.quabevio.ui.activity.PlayInvitedActivity
import cn.quabevio.ui.activity.SignUpOrInActivity
import cn.quabevio.ui.activity.SplashActivity
import cn.quabevio.ui.activity.SystemNoticeListActivity
import cn.quabevio.ui.view.NotificationUtils
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.isEmpty
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.FeedbackCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

/**
 * Besides SPHelper and the local database, the only state this service keeps between callbacks is
 * the click flag below.
 */
class GeTuiIntentService : GTIntentService() {

    companion object {
        /**
         * Used as the log tag and also as a println prefix, where it is joined to the text with no
         * separator.
         */
        private const val TAG = "PatooGetuiSdk"
    }

    // 通知被点击后，下一条透传消息按离线通知点击处理
    var isRemoteOffLineNotifClick = false

    /**
     * 处理透传消息.
     * @param context 上下文
     * @param msg 信息
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // The task and message ids are only used to send the receipt back through PushManager
        // below.
        val taskid = msg.taskId
        val messageid = msg.messageId
        val payload = msg.payload
        // The whole message is dropped when the isSetAllowReciveMessage preference is false or the
        // payload is null or has zero bytes. An unset preference counts as true. A dropped message
        // is not acknowledged, stored, shown or vibrated.
        if (SPHelper.getInstance().getBooleanValue(SPHelper.XML_KEY.isSetAllowReciveMessage, true) && (payload != null && payload.isNotEmpty())) {

            // The handler is nullable and every database call below goes through ?., so with no
            // handler nothing is stored and the unread total falls back to 0.
            val dbHandler = DataBaseHandler.getInstance(this)
            // The Boolean result is only logged; a failed receipt does not stop the rest of the
            // handling.
            val sent = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001)
            Log.e(TAG, "call sendFeedbackMessage = " + if (sent) "success" else "failed")

            // Vibration happens before parsing, so every accepted payload vibrates, whatever its
            // type or later routing.
            playNotificationVibrate(context)

            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val payloadData = String(payload)

            // The text is expected as brace-wrapped key=value pairs separated by commas; for
            // example "{type=PRIVATE_MSG, uid=12, content=Tom:hi}" gives type=PRIVATE_MSG, uid=12
            // and content=Tom:hi.
            val mapPayload = getPayload(payloadData)

            println(TAG + payloadData)
            // Only the keys convert2NotifData knows reach notifData, while the database calls
            // below get the full mapPayload with every key.
            val notifData = convert2NotifData(mapPayload)
            // User info is synced for every accepted payload, before its notif_type is resolved or
            // checked.
            dbHandler?.syncUserInfoFromNotifToInLocalDb(this, mapPayload)
            // A payload without notif_type takes it from its type (or target_type) before it is stored
            if (notifData.notif_type == null) {
                // PRIVATE_MSG, PRIVATE_CON and PRIVATE_BUSY become chat, and PRIVATE_REJECT,
                // PRIVATE_APPLY and PRIVATE_AGREE become friend add. Any other type leaves
                // notif_type null.
                if (notifData.type != null) {
                    when (notifData.type) {
                        "PRIVATE_MSG", "PRIVATE_CON", "PRIVATE_BUSY" -> {
                            notifData.notif_type = App.ENotifType_Chat
                        }
                        "PRIVATE_REJECT", "PRIVATE_APPLY", "PRIVATE_AGREE" -> {
                            notifData.notif_type = App.ENotifType_Friend_Add

                        }
                    }
                }
                // This check runs after the type mapping and overrides it: a payload with
                // type=PRIVATE_MSG and a non-empty target_type ends as a system notification, not
                // a chat.
                if (!notifData.target_type.isNullOrEmpty()) {
                    notifData.notif_type = App.ENotifType_System
                }
            }
            //如果是系统消息将消息存入本地消息表中
            if (notifData.notif_type == App.ENotifType_System) {
                dbHandler?.saveSystemMessagesFromNotifInLocalDb(mapPayload)

            } else if (notifData.notif_type == App.ENotifType_Friend_Add) {
                // Only an application is stored as a row; an agreement re-syncs the whole friend
                // list instead, and a rejection stores nothing.
                if (notifData.type == "PRIVATE_APPLY") {
                    dbHandler?.saveFriendAddFromNotifInLocalDb(mapPayload)
                }
                if (notifData.type == "PRIVATE_AGREE") {
                    dbHandler?.syncUserFriendListsInLocalDb(this)
                }
            } else if (notifData.notif_type == App.ENotifType_Community) {
                dbHandler?.saveCommunityMessagesFromNotifInLocalDb(mapPayload)
            } else if (notifData.notif_type == App.ENotifType_Chat) {
                // Fields come straight from the raw map, so a missing key leaves that field null.
                val chatMessageNotfiList = ChatMessageNotfi.ChatMessageNotfiList(
                        mapPayload["id"],
                        mapPayload["uid"],
                        mapPayload["m_uid"],
                        mapPayload["content"],
                        mapPayload["img_url"],
                        mapPayload["type"],
                        mapPayload["notif_type"],
                        mapPayload["content_type"],
                        mapPayload["is_read"],
                        mapPayload["is_del"],
                        mapPayload["time"]
                )
                val content = mapPayload["content"]
                // An image message stores content_img as its content. Text content keeps only what
                // follows the first colon, so "Tom:hi:there" is stored as "hi:there". Text with no
                // colon is stored unchanged.
                if (mapPayload["content_type"] == App.ENotifChatContentType_Image) {
                    chatMessageNotfiList.content = mapPayload["content_img"]
                } else {
                    val strings = content?.split(":", limit = 2)
                    if (strings != null && strings.size > 1) {
                        chatMessageNotfiList.content = strings[1]
                    }
                }
                dbHandler?.saveChatMessagesInLocalDb(chatMessageNotfiList)
            }

            // The total is read after the store step above and falls back to 0 when the handler is
            // null; it feeds both the badge and every notification popped below.
            val allMessagesTotalLen = dbHandler?.getUserAllUnreadNotifFromLocalDb() ?: 0

            // The badge is set for every accepted payload, including ones that end with no
            // notification.
            PushManager.getInstance().setHwBadgeNum(this, allMessagesTotalLen)


            // When a notification click came just before, this payload skips all the routing below
            // and goes to handleRemoteOffLineNotif instead.
            if (isRemoteOffLineNotifClick) {

                handleRemoteOffLineNotif(context, notifData, allMessagesTotalLen)

                // Cleared right away, so only the first payload after a click is treated this way.
                isRemoteOffLineNotifClick = false

            } else {

                // For system messages, when one of the four listed screens is on top and the app
                // is in the background, a notification is popped. In the foreground, that screen
                // gets its own refresh signal. With any other screen on top, a notification is
                // popped even in the foreground.
                if (notifData.notif_type == App.ENotifType_System) {
                    //系统消息
                    if (App.isTopActivity(this, SystemNoticeListActivity::class.java.name)
                            || App.isTopActivity(this, MessageActivity::class.java.name)
                            || App.isTopActivity(this, FindActivity::class.java.name)
                            || App.isTopActivity(this, HomeActivity::class.java.name)) {
                        if (App.isApplicationBroughtToBackground(context)) {
                            val intent = Intent(context,
                                    SystemNoticeListActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // The stored uid string is parsed to Int and passed as the
                            // notification id, with 0 as the fourth argument; the same call with
                            // other fourth arguments (1, 2, 3) is used by the chat and friend
                            // branches.
                            NotificationUtils.popNotificationWindow(this, notifData.content,
                                    intent, 0, SPHelper.getInstance().getStringValue("uid").toInt(), allMessagesTotalLen)
                        } else {
                            // These are separate ifs, each sending the signal name its screen
                            // listens for.
                            if (App.isTopActivity(this, HomeActivity::class.java.name)) {
                                App.postBroadcastSignalToActivity(context, HomeActivity.HOMEUNREADMESSAGESUIUPDATE)
                            }
                            if (App.isTopActivity(this, FindActivity::class.java.name)) {
                                App.postBroadcastSignalToActivity(context, FindActivity.FINDUNREADMESSAGESUIUPDATE)
                            }
                            if (App.isTopActivity(this, MessageActivity::class.java.name)) {
                                App.postBroadcastSignalToActivity(context, "messageUIUpdate")

                            }
                            if (App.isTopActivity(this, SystemNoticeListActivity::class.java.name)) {
                                App.postBroadcastSignalToActivity(context, "action.updateSystemNotify")

                            }
                        }
                    } else {
                        // Reached when none of the four screens is on top; the notification opens
                        // the system notice list.
                        val intent = Intent(context,
                                SystemNoticeListActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        NotificationUtils.popNotificationWindow(this, notifData.content,
                                intent, 0, SPHelper.getInstance().getStringValue("uid").toInt(), allMessagesTotalLen)
                    }

                } else if (notifData.notif_type == App.ENotifType_Friend_Add) {
                    //用户主动添加好友提醒
                    if (notifData.type != null) {
                        // Only applications and rejections get UI handling here; a PRIVATE_AGREE
                        // that was mapped to friend add has already re-synced the friend list and
                        // shows nothing.
                        when (notifData.type) {
                            "PRIVATE_APPLY" -> {

                                // Tapping the notification opens MessageActivity; the flags start
                                // it as a new task, hidden from recents and without animation.
                                val intent = Intent(this, MessageActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

                                val content = notifData.content
                                if (App.isTopActivity(this, ApplyListActivity::class.java.name)
                                        || App.isTopActivity(this, FindActivity::class.java.name)
                                        || App.isTopActivity(this, MessageActivity::class.java.name)
                                        || App.isTopActivity(this, HomeActivity::class.java.name)) {
                                    if (App.isApplicationBroughtToBackground(context)) {
                                        // The payload's id string is parsed to Int to serve as the
                                        // notification id, with 3 as the fourth argument.
                                        NotificationUtils.popNotificationWindow(this, content, intent, 3, notifData.id!!.toInt(), allMessagesTotalLen)
                                    } else {
                                        if (App.isTopActivity(this, ApplyListActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(this, "action.updateApplyList")
                                        }
                                        if (App.isTopActivity(this, MessageActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(this, "messageUIUpdate")
                                        }
                                        if (App.isTopActivity(this, HomeActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(this, HomeActivity.HOMEUNREADMESSAGESUIUPDATE)
                                        }
                                        if (App.isTopActivity(this, FindActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(context, FindActivity.FINDUNREADMESSAGESUIUPDATE)
                                        }
                                    }
                                } else {
                                    NotificationUtils.popNotificationWindow(this, content, intent, 3, notifData.id!!.toInt(), allMessagesTotalLen)
                                }

                            }
                            "PRIVATE_REJECT" -> {
                                // For a rejection, the notification opens FinishActivity with the
                                // MAIN action.
                                val intent = Intent(context, FinishActivity::class.java)
                                intent.action = "android.intent.action.MAIN"
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                                // The rejection text is saved under refuseContent before either
                                // path runs, so the opened screen or the broadcast receiver can
                                // read it; a null content leaves the earlier value in place.
                                notifData.content?.let {
                                    SPHelper.getInstance().putStringValue("refuseContent", it)
                                }
                                // Unlike the other branches, this one does not check the top
                                // screen: background pops a notification and foreground always
                                // broadcasts ACTION_REFUSE.
                                if (App.isApplicationBroughtToBackground(context)) {
                                    NotificationUtils.popNotificationWindow(this, notifData.content, intent, 0, SPHelper.getInstance().getStringValue("uid").toInt(), allMessagesTotalLen)
                                } else {
                                    App.postBroadcastSignalToActivity(this, BaseActivity.ACTION_REFUSE)
                                }
                            }
                        }
                    }
                    //소셜뉴스
                } else if (notifData.notif_type == App.ENotifType_Community) {

                } else if (notifData.notif_type == App.ENotifType_Chat) {
                    //聊天消息
                    if (notifData.type != null) {
                        // These type strings only get here when the payload itself sent the chat
                        // notif_type or the type mapping above set it. Without a notif_type,
                        // PRIVATE_AGREE maps to friend add, and PRIVATE_CANCEL and PRIVATE_REFUSE
                        // do not map at all.
                        when (notifData.type) {
                            "PRIVATE_CANCEL", "PRIVATE_REFUSE", "PRIVATE_AGREE" -> {
                                val intent = Intent(context, ChatActivity::class.java)
                                if (notifData.m_uid != null && !isEmpty(notifData.m_uid)) {
                                    intent.putExtra("ruid", notifData.m_uid)
                                }
                                intent.putExtra("name", notifData.nickname)
                                intent.putExtra("uid", notifData.uid)
                                intent.putExtra("type", "message")
                                intent.putExtra("sex", notifData.sex)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                // All four refresh signals go out unconditionally, whichever
                                // screen is on top and whether or not the app is in the
                                // background.
                                App.postBroadcastSignalToActivity(context, HomeActivity.HOMEUNREADMESSAGESUIUPDATE)
                                App.postBroadcastSignalToActivity(context, "messageUIUpdate")
                                App.postBroadcastSignalToActivity(context, ChatActivity.CHATUIUPDATE)
                                App.postBroadcastSignalToActivity(context, FindActivity.FINDUNREADMESSAGESUIUPDATE)

                            }
                            "PRIVATE_BUSY" -> App.postBroadcastSignalToActivity(this, PlayInvitationActivity.ACTION_BUSYCLOSE)
                            "PRIVATE_CON" -> {
                                //收到消息刷新聊天界面
                                App.postBroadcastSignalToActivity(this, ChatActivity.CHATUIUPDATE)
                                //判断当前跳转是否为酷儿程序
                                if (App.isTopActivity(this, PlayActivity::class.java.name)
                                        || App.isTopActivity(this, PlayInvitationActivity::class.java.name)
                                        || App.isTopActivity(this, PlayInvitedActivity::class.java.name)
                                        || App.isTopActivity(this, KageerActivity::class.java.name)) {
                                    // With a play screen on top, the inviter's device name,
                                    // product key and uid go into preferences before
                                    // ACTION_TOGETHER is broadcast, so receivers read them from
                                    // there. A null field keeps whatever value was stored before.
                                    notifData.deviceName?.let {
                                        SPHelper.getInstance().putStringValue("inviterDeviceName", it)
                                    }
                                    notifData.productKey?.let {
                                        SPHelper.getInstance().putStringValue("productKey", it)
                                    }
                                    notifData.uid?.let {
                                        SPHelper.getInstance().putStringValue("play_uid", it)
                                    }
                                    App.postBroadcastSignalToActivity(this, BaseActivity.ACTION_TOGETHER)
                                } else {
                                    //跳转至酷儿页面并弹出邀请框
                                    val intent = Intent(this, PlayInvitedActivity::class.java)

                                    // The remote uid extra is only added when m_uid is present and
                                    // not empty.
                                    if (notifData.m_uid != null && !isEmpty(notifData.m_uid)) {
                                        intent.putExtra("rUid", notifData.m_uid)
                                    }
                                    intent.putExtra("mUid", notifData.uid)
                                    intent.putExtra("nickname", notifData.nickname)
                                    intent.putExtra("img_top", notifData.img_top)
                                    intent.putExtra("deviceName", notifData.deviceName)
                                    intent.putExtra("sex", notifData.sex)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    // In the background, a notification with fourth argument 2
                                    // opens ChatActivity marked PRIVATE_CON. In the foreground,
                                    // PlayInvitedActivity is started directly instead.
                                    if (App.isApplicationBroughtToBackground(context)) {
                                        val chatIntent = Intent(this, ChatActivity::class.java)
                                        chatIntent.putExtra("mUid", notifData.uid)
                                        chatIntent.putExtra("nickname", notifData.nickname)
                                        chatIntent.putExtra("img_top", notifData.img_top)
                                        chatIntent.putExtra("deviceName", notifData.deviceName)
                                        chatIntent.putExtra("sex", notifData.sex)
                                        chatIntent.putExtra("type", "PRIVATE_CON")
                                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

                                        // The notification id is the sender uid parsed to Int, or
                                        // null when the payload had no uid.
                                        NotificationUtils.popNotificationWindow(this, notifData.content, chatIntent, 2, notifData.uid?.toInt(), allMessagesTotalLen)
                                    } else {
                                        // The invitation screen is not opened over the splash,
                                        // sign-up or guide screens; the message then shows nothing
                                        // beyond the chat refresh broadcast.
                                        if (!App.isTopActivity(this, SplashActivity::class.java.name)
                                                && !App.isTopActivity(this, SignUpOrInActivity::class.java.name)
                                                && !App.isTopActivity(this, GuideActivity::class.java.name)) {
                                            // Started from a service context, which Android only
                                            // allows with FLAG_ACTIVITY_NEW_TASK, added above.
                                            context.startActivity(intent)
                                        }
                                    }
                                }
                            }
                            "PRIVATE_MSG" -> {
                                // The intent carries the sender as uid and, when present, m_uid as
                                // ruid, so a tap opens that conversation.
                                val intent = Intent(context, ChatActivity::class.java)
                                if (notifData.m_uid != null && !isEmpty(notifData.m_uid)) {
                                    intent.putExtra("ruid", notifData.m_uid)
                                }
                                intent.putExtra("name", notifData.nickname)
                                intent.putExtra("uid", notifData.uid)
                                intent.putExtra("type", "message")
                                intent.putExtra("sex", notifData.sex)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                // Same split as the system branch: a notification when in the
                                // background or when another screen is on top, and refresh signals
                                // in the foreground.
                                if (App.isTopActivity(this, ChatActivity::class.java.name)
                                        || App.isTopActivity(this, FindActivity::class.java.name)
                                        || App.isTopActivity(this, MessageActivity::class.java.name)
                                        || App.isTopActivity(this, HomeActivity::class.java.name)) {
                                    if (App.isApplicationBroughtToBackground(context)) {
                                        NotificationUtils.popNotificationWindow(this, notifData.content, intent, 1, notifData.uid?.toInt(), allMessagesTotalLen)
                                    } else {
                                        if (App.isTopActivity(this, HomeActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(context, HomeActivity.HOMEUNREADMESSAGESUIUPDATE)

                                        }
                                        if (App.isTopActivity(this, MessageActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(context, "messageUIUpdate")

                                        }
                                        if (App.isTopActivity(this, FindActivity::class.java.name)) {
                                            App.postBroadcastSignalToActivity(context, FindActivity.FINDUNREADMESSAGESUIUPDATE)

                                        }
                                        if (App.isTopActivity(this, ChatActivity::class.java.name)) {
                                            // In an open chat, the stored sender_uid is compared
                                            // with the message uid. With sender_uid "12", a
                                            // message from uid "12" only refreshes the chat, while
                                            // one from uid "15" pops a notification.
                                            if (SPHelper.getInstance().getStringValue("sender_uid") != notifData.uid) {

                                                NotificationUtils.popNotificationWindow(this, notifData.content, intent, 1, notifData.uid?.toInt(), allMessagesTotalLen)

                                            } else {
                                                App.postBroadcastSignalToActivity(context, ChatActivity.CHATUIUPDATE)

                                            }
                                        }
                                    }
                                } else {
                                    // Any other screen on top pops the notification even when the
                                    // app is in the foreground.
                                    NotificationUtils.popNotificationWindow(this, notifData.content, intent, 1, notifData.uid?.toInt(), allMessagesTotalLen)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the first payload after a notification click. A system message refreshes the notice
     * list if it is showing, or opens it; other types get no UI here.
     */
    private fun handleRemoteOffLineNotif(context: Context, notifData: notifData, allMessageLen: Int) {

        if (notifData.notif_type == App.ENotifType_System) {
            //系统消息跳转
            if (App.isTopActivity(this, SystemNoticeListActivity::class.java.name)) {
                App.postBroadcastSignalToActivity(context, "action.updateSystemNotify")
            } else {
                val intent = Intent(context, SystemNoticeListActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Started from the service itself, so FLAG_ACTIVITY_NEW_TASK is set on the intent
                // above.
                startActivity(intent)
            }
        }
    }

    /**
     * 解析透传数据
     * @param payloadString 透传数据
     * @return 解析后的键值对
     */
    private fun getPayload(payloadString: String): Map<String, String> {
        // A key that repeats in the payload overwrites its earlier value.
        val mapPayload = ArrayMap<String, String>()
        // Every brace is removed, including braces inside values, and the text is then split on
        // every comma.
        val strings = payloadString.replace("{", "").replace("}", "").split(",")
        // Holds the last key seen, so a segment with no '=' can be appended to that key's value.
        var key = ""
        for (string in strings) {
            // Only the first '=' ends the key; a segment without one is the rest of a value that held a comma
            val data = string.split("=", limit = 2)
            if (data.size < 2) {
                // For "{content=a, b, uid=3}" the segments are "content=a", " b" and " uid=3", so
                // content becomes "a, b" and uid becomes "3".
                mapPayload[key] = ((mapPayload[key] ?: "") + "," + string).trim()
                continue
            }
            // Keys and values are trimmed, so spaces after commas do not end up in keys.
            key = data[0].trim()
            var value = data[1]
            if (value.isEmpty())
                value = ""
            mapPayload[key] = value.trim()

        }
        return mapPayload

    }

    /**
     * 将map<String,String >转换为实体类NotifData
     * @param mapData map<String,String >最新payload中的信息
     * @return  notifData转换后的实体对象
     */

    private fun convert2NotifData(mapData: Map<String, String>): notifData {
        // Fields whose keys are absent keep the notifData defaults. Matching is exact and
        // case-sensitive, so nickname and nickName fill different fields.
        val notifData = notifData()
        for ((key, value) in mapData) {
            // Removes any leading or trailing characters at or below the space character before
            // comparing.
            val trimmedKey = key.trim { it <= ' ' }
            if (trimmedKey == "nickname")
                notifData.nickname = value

            if (trimmedKey == "type")
                notifData.type = value

            if (trimmedKey == "content")
                notifData.content = value

            if (trimmedKey == "deviceName")
                notifData.deviceName = value

            if (trimmedKey == "productKey")
                notifData.productKey = value

            if (trimmedKey == "img_top")
                notifData.img_top = value

            if (trimmedKey == "uid")
                notifData.uid = value

            if (trimmedKey == "time")
                notifData.time = value

            if (trimmedKey == "id")
                notifData.id = value

            if (trimmedKey == "nickName")
                notifData.nickName = value

            if (trimmedKey == "target_type")
                notifData.target_type = value

            if (trimmedKey == "sex")
                notifData.sex = value
            if (trimmedKey == "m_uid")
                notifData.m_uid = value
            if (trimmedKey == "user_role")
                notifData.user_role = value
            if (trimmedKey == "m_nickname")
                notifData.m_nickname = value
            if (trimmedKey == "m_img_top")
                notifData.m_img_top = value
            if (trimmedKey == "m_user_role")
                notifData.m_user_role = value

            if (trimmedKey == "notif_type")
                // An explicit notif_type from the payload wins, since the type-based mapping in
                // onReceiveMessageData only runs when this stays null.
                notifData.notif_type = value
            if (trimmedKey == "content_type")
                notifData.content_type = value
            if (trimmedKey == "is_read")
                notifData.is_read = value
            if (trimmedKey == "is_del")
                notifData.is_del = value
            if (trimmedKey == "title")
                notifData.title = value
            if (trimmedKey == "target_content")
                notifData.target_content = value
            if (trimmedKey == "intro")
                notifData.intro = value
            if (trimmedKey == "add_time")
                notifData.add_time = value
            if (trimmedKey == "cover")
                notifData.cover = value
        }
        return notifData
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
        // Only logged; the pid is not stored.
        Log.i(TAG, "onReceiveServicePid -> $pid")


    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        // The latest client id overwrites the earlier one under clientID.
        SPHelper.getInstance().putStringValue("clientID", clientid)
        Log.i(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Log.i(TAG, "onReceiveOnlineState -> " + if (online) "online" else "offline")
        // The online state is kept under isGetTuiOnline for the rest of the app to read.
        SPHelper.getInstance().putBooleanValue("isGetTuiOnline", online)

    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        // Every command result is logged before its action is checked.
        Log.i("各种事件处理回执", cmdMessage.toString())
        val action = cmdMessage.action
        // 第三方回执结果
        if (action == 10006) {
            // Only this action value is cast to FeedbackCmdMessage and passed on; every other
            // action is only logged.
            feedbackResult(cmdMessage as FeedbackCmdMessage)
        }
    }

    override fun onNotificationMessageArrived(context: Context, gtNotificationMessage: GTNotificationMessage) {
        println("PatooGetuiSdkonNotificationMessageArrived")


    }

    override fun onNotificationMessageClicked(context: Context, gtNotificationMessage: GTNotificationMessage) {
        println("PatooGetuiSdkonNotificationMessageClicked")

        isRemoteOffLineNotifClick = true

    }

    /**
     * Reads the receipt fields and only writes them out, once to the debug log and once to
     * standard output; result and client id are printed next to each other with no separator.
     */
    private fun feedbackResult(feedback: FeedbackCmdMessage) {
        val appid = feedback.appid
        val taskid = feedback.taskId
        val actionid = feedback.actionId
        val result = feedback.result
        val timestamp = feedback.timeStamp
        val cid = feedback.clientId

        Log.d(TAG, """onReceiveCommandResult -> appid = $appid
     taskid = $taskid
     actionid = $actionid
     result = $result$cid
     timestamp = $timestamp
     """.trimIndent())
        println("""
    ${TAG}onReceiveCommandResult -> appid = $appid
    taskid = $taskid
    actionid = $actionid
    result = $result$cid
    timestamp = $timestamp
    """.trimIndent())
    }


    private fun playNotificationVibrate(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The pattern waits 0 ms and then vibrates 300 ms, and the repeat index of -1 plays it
        // once.
        vibrator.vibrate(longArrayOf(0, 300), -1)
    }

    private fun playNotificationRing(context: Context) {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val r = RingtoneManager.getRingtone(context, uri)
        r.play()
    }
}
