/*
 * Channel id, name and description used when the notification channel is created.
 */
@file:JvmName("NotificationUtilsKt")

package cn.quabevio.ui.view

var NOTIFICATION_CHANNEL_ID: String = "PATOO"
var NOTIFICATION_CHANNEL_NAME: String = "新通知消息"
var NOTIFICATION_CHANNEL_DESCRIPTION: String = "patoo通知"
