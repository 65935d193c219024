/*
 * Posts a chat-style notification and, for the settings screens, opens a place where the user can
 * manage notifications. popNotificationWindow keeps a shared set of counters across calls. These
 * counters decide whether each new notification may also ring, vibrate and flash, while every call
 * still posts one. On Android 8.0 and later it creates the notification channel once from the
 * top-level channel constants. A type picks the activity to open when the caller gives no intent.
 * isNotificationEnabled and toSetting are separate helpers for checking notification permission
 * and sending the user to settings.
 */
package cn.quabevio.ui.view

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.ui.activity.ApplyListActivity
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.activity.FinishActivity

/**
 * All state sits in the companion object, so the throttling counters are shared by every caller
 * for the life of the process.
 */
class NotificationUtils {
    companion object {
        /**
         * Counts calls until it reaches 3, after which it stays at 3 until the 20-second reset
         * below.
         */
        private var msgCount = 0 // 消息条数
        /**
         * Time of the last call that was counted in msgCount, so it stops moving once msgCount
         * reaches 3.
         */
        private var msgTime: Long = 0 // 消息时间
        /**
         * Calls that came within 5 seconds of msgTime; from 3 on, the notification is posted
         * without sound, vibration or lights.
         */
        private var sendCount = 0  // 震动/声音发送条数
        /**
         * Zero means "not waiting"; any other value is the moment msgCount was first found at its
         * cap.
         */
        private var noNotifyTime: Long = 0 // 消息条数达到上限的时间，超过20秒后重置计数
        /**
         * 弹出通知
         */
        fun popNotificationWindow(
            context: Context,
            message: String?,
            intent: Intent?,
            type: Int?,
            uid: Int?,
            unreadMessagesCount: Int
        ) {
            // Example: calls at 0, 1, 2 and 3 s raise sendCount to 0, 1, 2 and 3, so the fourth
            // notification is silent; msgCount reaches 3 on the third call, and the fourth sets
            // noNotifyTime to 3 s.
            if (System.currentTimeMillis() - msgTime < 5000)
                sendCount++
            if (msgCount < 3) {
                msgTime = System.currentTimeMillis()
                msgCount++
            } else {
                if (noNotifyTime == 0.toLong())
                    noNotifyTime = System.currentTimeMillis()
            }
            // The reset happens in the same call, before the sendCount check, so a call at 30 s in
            // the example above clears everything and rings again.
            if (System.currentTimeMillis() - noNotifyTime > 20000 && noNotifyTime != 0.toLong()) {
                msgCount = 0
                noNotifyTime = 0
                sendCount = 0
            }
            var mIntent: Intent? = intent

            val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder: Notification.Builder
            //Android O 以上需要重新设置渠道NotificationChannel,并绑定Notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //channelId
                var channel =
                    mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
                // An existing channel is reused as it is, so these settings apply only when the
                // channel is first created.
                if (channel == null) {
                    //重要性 NotificationManager.IMPORTANCE_HIGH
                    channel = NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME,
                        android.app.NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.description = NOTIFICATION_CHANNEL_DESCRIPTION
                    channel.enableLights(true)
                    channel.lightColor = Color.GREEN
                    channel.enableVibration(true)
                    channel.setShowBadge(true)
                    channel.setBypassDnd(true)
                    channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                    mNotificationManager.createNotificationChannel(channel)
                }
                builder = Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
            } else {
                // Before 8.0 there are no channels, and the priority on the builder takes their
                // place for a heads-up display.
                builder = Notification.Builder(context)
                builder.setPriority(Notification.PRIORITY_HIGH)
            }

            // A caller's intent always wins; the type only supplies a default, and any type other
            // than 1 to 3 (or none) opens the app as type 0 does.
            if (mIntent == null) {
                when (type) {
                    0 -> mIntent = Intent(context, FinishActivity::class.java)
                    1 -> mIntent = Intent(context, ChatActivity::class.java)
                    2 -> mIntent = Intent(context, ChatActivity::class.java)
                    3 -> mIntent = Intent(context, ApplyListActivity::class.java)
                    else -> mIntent = Intent(context, FinishActivity::class.java)
                }
            }
            // Sound, vibration and lights are added only here; with no defaults set, the
            // notification still appears but quietly.
            if (sendCount < 3) {
                builder.setDefaults(Notification.DEFAULT_ALL)
            }

            //定义一个PendingIntent，点击Notification后启动一个Activity
            val pendingIntent = PendingIntent.getActivity(
                context, uid!!, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            builder.setSmallIcon(getNotificationIcon())
                .setAutoCancel(true) // 点击通知栏后移除通知
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))//设置下拉图标
                .setContentTitle("Patoo")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setNumber(unreadMessagesCount) // 设置通知集合的数量

            //5.0以上可以设置通知颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))//设置通知颜色
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Every notification is marked as the summary of one fixed group.
                builder.setGroupSummary(true)
                builder.setGroup("Patoo")
            }
            val notification = builder.build()
            //3.发送通知
            mNotificationManager.notify(uid, notification)
        }

        private fun getNotificationIcon(): Int {

            // From 5.0 the status bar draws small icons from their alpha channel only, so the
            // transparent variant is used there.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                R.mipmap.ic_launcher_round_transparent
            } else {
                R.mipmap.ic_launcher_round
            }
        }

        /**
         * Reads the app-level setting through the application instance, which must already be set.
         */
        fun isNotificationEnabled(): Boolean {
            val notification: NotificationManagerCompat =
                NotificationManagerCompat.from(App.instance!!.applicationContext)
            return notification.areNotificationsEnabled()
        }

        /**
         * Tries two fixed package names in turn and launches the first one installed. Otherwise it
         * opens the general settings screen on API 21 and later, or this app's details page below
         * that.
         */
        fun toSetting(context:Context){
            var intent = context.packageManager.getLaunchIntentForPackage("com.iqoo.secure")
            if(intent!=null){
                context.startActivity(intent)
                return
            }
            intent=context.packageManager.getLaunchIntentForPackage("com.oppo.safe")
            if(intent!=null){
                context.startActivity(intent)
                return
            }
            var mIntent = Intent()
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= 21) {
                val settingsIntent = Intent()
                settingsIntent.setAction("android.settings.SETTINGS")
                context.startActivity(settingsIntent)
            } else {
                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                mIntent.setData(Uri.fromParts("package", context.packageName, null))
                context.startActivity(mIntent)
            }
        }
    }
}
