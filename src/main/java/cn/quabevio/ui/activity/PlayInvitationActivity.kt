/*
 * invite records the friend, sends a request message through the chat service and starts the
 * one-second tick, which first counts down the answer time. Friend messages arrive over MQTT and
 * are dispatched by onFriendMessage. An agreeing "connect" switches the screen into play through
 * startPlay, and from then on the same tick runs the clock and the silence check. Play ends in
 * finishPlay: from the close dialog, a "gameover" message or five silent checks. cancelInvitation,
 * a refusal or the busy broadcast end the wait, and onDestroy removes the tick in any case.
 */
package cn.quabevio.ui.activity

import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.application.Constants
import cn.quabevio.application.MQTTMsg
import cn.quabevio.application.MQTTMsgKey
import cn.quabevio.application.MQTTMsgMap
import cn.quabevio.application.deviceName
import cn.quabevio.application.deviceName1
import cn.quabevio.application.deviceSecret
import cn.quabevio.application.parseMQTTPoint
import cn.quabevio.application.productKey
import cn.quabevio.base.IOTBaseActivity
import cn.quabevio.base.MQTTMsgCallback
import cn.quabevio.ble.FRIEND_CODE
import cn.quabevio.ble.FRIEND_REQUESTCODE
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.profiles.BarometerProfile
import cn.quabevio.entity.ChatMessage
import cn.quabevio.entity.FRIENDDATA
import cn.quabevio.entity.MessageList
import cn.quabevio.ui.view.CommonDialog
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.google.gson.Gson

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_play.*

import org.eclipse.paho.client.mqttv3.MqttMessage

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 邀请好友同玩: the inviter's side of remote play, opposite PlayInvitedActivity. The friend comes
 * from the extras (uid, name, deviceName, img_top, sex) or is picked in FriendListActivity; the
 * invitation goes out as a chat message that the server pushes to the friend. The friend answers
 * over MQTT; once agreed, the friend's touches drive this side's toy and the toy's readings go back.
 */
class PlayInvitationActivity : IOTBaseActivity() {

    companion object {
        /** Sent by the push service when the friend answers that they are busy. */
        const val ACTION_BUSYCLOSE = "action.busyClose"
    }

    /**
     * Runs in the constructor, before onCreate: BLE and MQTT are switched on, and this device's
     * name and secret are loaded from SPHelper. sendMessage later passes deviceName to the friend.
     */
    init {
        bleEnable = true
        setMqttEnable(true)
        deviceName = SPHelper.getInstance().getStringValue("deviceName")
        deviceSecret = SPHelper.getInstance().getStringValue("deviceSecret")
        setAutoConnectMQTT(true)
    }

    /**
     * Set by invite and shown on the play bar by startPlay.
     */
    private var friendName: String? = null
    private var friendAvatar: String? = null
    /**
     * False while waiting for an answer. It selects which half of the tick runs and gates the m,
     * cmd and gameover messages.
     */
    private var playing = false
    /** The friend has as long to answer as PlayInvitedActivity waits. */
    private var waitSeconds = 30
    /**
     * The friend's screen size, 0 until startPlay sets it; incoming touch points are scaled with
     * it.
     */
    private var peerWidth = 0
    private var peerHeight = 0
    /**
     * Set by every friend message and cleared at each 3 s check; misses counts the checks in a row
     * that found it false.
     */
    private var heard = false
    private var misses = 0
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each second: the answer countdown while waiting; in play the clock, and every 3 s a check
     * that the friend was heard, probing again on silence; 5 silent rounds end play.
     */
    private val tick: Runnable = object : Runnable {
        // waitSeconds is decremented before the test. Starting from 30, the tip shows 29 down to
        // 1, and the 30th tick cancels the invitation.
        override fun run() {
            if (!playing) {
                if (--waitSeconds <= 0) {
                    cancelInvitation()
                    return
                }
                tipTextView.text = getString(R.string.common_240_txt) + "（" + waitSeconds + "）s"
            } else {
                seconds++
                durationTime.text = timeUnitConversion(seconds.toString())
                if (seconds % 3 == 0) {
                    // With no message for five checks in a row, the first four raise misses to 1
                    // through 4 and each sends a probe; the fifth makes it 5 and ends play. Any
                    // message in between resets the count at the next check.
                    if (heard) misses = 0 else if (++misses == 5) {
                        showShortToast(this@PlayInvitationActivity, getString(R.string.common_174_txt))
                        finishPlay()
                        return
                    } else sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1).add(MQTTMsgKey.TYPE, "connect")
                            .add(MQTTMsgKey.ECHOCODE, "1").add(MQTTMsgKey.MECHO, "1"))
                    // Cleared after every check, so each 3 s window needs its own message.
                    heard = false
                }
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Ends the screen without sending the cancel message.
     */
    private val busyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            showShortToast(this@PlayInvitationActivity, getString(R.string.common_295_txt))
            handler.removeCallbacks(tick)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_play)
        // Reuses the play layout: the battery, mode and right controls are hidden, and the left
        // button becomes the cancel action.
        closeBtn.setImageResource(R.mipmap.icon_close)
        batteryContainer.visibility = View.GONE
        modeBtn.visibility = View.GONE
        rightBtn.visibility = View.GONE
        leftBtn.text = getString(R.string.common_100_txt)
        leftBtn.setOnClickListener { cancelInvitation() }
        closeBtn.setOnClickListener {
            CommonDialog.show(this, getString(R.string.common_232_txt), getString(R.string.common_233_txt)) { dialog, confirm ->
                dialog.dismiss()
                if (confirm) {
                    // As on the friend's side: status "0" for a full session of 30 s or more.
                    sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1).add(MQTTMsgKey.TYPE, "gameover")
                            .add(MQTTMsgKey.STATUS, if (seconds >= 30) "0" else "1"))
                    finishPlay()
                }
            }
        }
        // Each payload is decoded as UTF-8 JSON into MQTTMsg before dispatch.
        setMqttMsgCallback(object : MQTTMsgCallback {
            override fun execute(mqttMessage: MqttMessage) =
                    onFriendMessage(Gson().fromJson(String(mqttMessage.payload, Charsets.UTF_8), MQTTMsg::class.java))
        })
        registerReceiver(busyReceiver, IntentFilter(ACTION_BUSYCLOSE))
        // With a uid extra the invitation goes out at once. Otherwise the friend picker opens, and
        // onActivityResult sends the invitation.
        val uid = intent.getStringExtra("uid")
        if (uid != null) invite(uid, intent.getStringExtra("name"), intent.getStringExtra("deviceName"),
                intent.getStringExtra("img_top"), intent.getStringExtra("sex"))
        else startActivityForResult(Intent(this, FriendListActivity::class.java), FRIEND_REQUESTCODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's result is handled. Without FRIEND_CODE or a uid, for example when the
        // picker is backed out of, the screen closes.
        if (requestCode != FRIEND_REQUESTCODE) return
        val friend = data?.getSerializableExtra(FRIENDDATA) as? MessageList.MessageBean
        val uid = friend?.uid
        if (resultCode == FRIEND_CODE && uid != null) invite(uid, friend.nickname, friend.deviceName, friend.img_top, friend.sex)
        else finish()
    }

    override fun onBackPressed() {
        // During play, Back asks for confirmation like the close button; while waiting, it
        // withdraws the invitation.
        if (playing) closeBtn.performClick() else cancelInvitation()
    }

    /**
     * Stops the tick from running after the views are gone, and undoes the registerReceiver from
     * onCreate.
     */
    override fun onDestroy() {
        handler.removeCallbacks(tick)
        unregisterReceiver(busyReceiver)
        super.onDestroy()
    }

    /**
     * joinUid and deviceName1 are set before sending: sendMessage addresses joinUid, and every
     * sendMsg here targets deviceName1. A missing device name becomes empty.
     */
    private fun invite(uid: String, name: String?, device: String?, avatar: String?, sex: String?) {
        joinUid = uid
        deviceName1 = device ?: ""
        friendName = name
        friendAvatar = avatar
        ImageLoadUtils.displayHead(this, avatarView, avatar)
        nameTextView.text = name
        avatarGenderBadgeView.setImageResource(if ("1" == sex) R.mipmap.gender_indicator_male_white else R.mipmap.gender_indicator_female_white)
        tipTextView.text = getString(R.string.common_240_txt)
        sendMessage(App.ENotifPlayContentType_Request, getString(R.string.bms_48_txt))
        // The first tick, after one second, starts the answer countdown.
        handler.postDelayed(tick, 1000)
    }

    private fun onFriendMessage(msg: MQTTMsg) {
        // Any message counts as a sign of life, even one ignored below.
        heard = true
        // Within connect the conditions are tried in order. "1" starts play once, and a repeated
        // "1" during play falls through to the mEcho case. "0" is a refusal. A message with mEcho
        // is a probe, answered with its echoCode (1 if absent) and SECHO. Touch points, finger
        // counts and gameover are ignored before play, and a touch message without points is
        // dropped.
        when (msg.t) {
            "connect" -> when {
                "1" == msg.status && !playing -> startPlay(msg)
                "0" == msg.status -> {
                    showShortToast(this, getString(R.string.common_234_txt))
                    handler.removeCallbacks(tick)
                    finish()
                }
                // The friend's probe gets its code back; an answer to ours needs no reply.
                !msg.mEcho.isNullOrEmpty() -> sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1).add(MQTTMsgKey.TYPE, "connect")
                        .add(MQTTMsgKey.ECHOCODE, msg.echoCode ?: "1").add(MQTTMsgKey.SECHO, "1"))
            }
            "m" -> if (playing) doodleView.addPointArray((msg.p ?: return).map { parseMQTTPoint(it, peerWidth, peerHeight) })
            "cmd" -> if (playing) fingerNumChangedAsync(msg.Hands?.toIntOrNull() ?: 0)
            "gameover" -> if (playing) {
                showShortToast(this, getString(R.string.common_162_txt))
                finishPlay()
            }
        }
    }

    /**
     * The friend agreed and sent their screen size, which scales their touch points to this one.
     */
    private fun startPlay(msg: MQTTMsg) {
        playing = true
        // A missing, non-numeric or non-positive size falls back to this screen's size; e.g. width
        // "0" uses Constants.screenWidth.
        peerWidth = msg.width?.toIntOrNull()?.takeIf { it > 0 } ?: Constants.screenWidth
        peerHeight = msg.height?.toIntOrNull()?.takeIf { it > 0 } ?: Constants.screenHeight
        container.visibility = View.GONE
        doodleView.visibility = View.VISIBLE
        topbar.visibility = View.VISIBLE
        doodleView.initBackgroud(bleDeviceName ?: "")
        ImageLoadUtils.displayHead(this, myAvatarView, friendAvatar)
        myNameView.text = friendName
        // The timestamp and the recording start here, not at invite, so the waiting time is left
        // out.
        startTimestamp = System.currentTimeMillis()
        doodleView.toggleRecord(true)
        showShortToast(this, getString(R.string.common_238_txt))
    }

    /**
     * Stops the toy; a session of 30 s or more goes on to its report.
     */
    private fun finishPlay() {
        // The tick is stopped first, so no silence check or clock update runs during teardown.
        handler.removeCallbacks(tick)
        changeShake(0)
        countTimer.cancel()
        // Only 30 s or more leads to the report and the BLE disconnect; at 29 s the screen just
        // closes with the toy still connected.
        if (seconds >= 30) {
            arrangeUploadData(doodleView)
            startActivity(Intent(this, DeviceReported::class.java).putExtra("type", "play_report")
                    .putExtra("deviceModule", bleDeviceName).putExtra("uploadData", uploadData as Serializable))
            bluetoothDevice?.address?.let { BluetoothLeService.getInstance().disconnect(it) }
        }
        finish()
    }

    private fun cancelInvitation() {
        handler.removeCallbacks(tick)
        // The cancel message is skipped while joinUid is empty.
        if (joinUid.isNotEmpty()) sendMessage(App.ENotifPlayContentType_Cancel, getString(R.string.common_100_txt))
        finish()
    }

    /**
     * A play message to the friend (request or cancel), pushed by the server with this device's
     * name, which the friend's PlayInvitedActivity then talks to. A failed request ends the screen.
     */
    private fun sendMessage(type: String, content: String) {
        // Every failure toasts, but only a failed request closes the screen; after a failed
        // cancel, cancelInvitation finishes anyway.
        val failed = { message: String ->
            showShortToast(this, message)
            if (type == App.ENotifPlayContentType_Request) finish()
        }
        RetrofitFactory.getInstance().chatService.sendMessage(TheRequest().add("m_uid", joinUid).add("type", type)
                .add("productKey", productKey).add("deviceName", deviceName).add("content", content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<ChatMessage>>> {
                    override fun onNext(t: TheResponse<ArrayList<ChatMessage>>) {
                        if (t.code == 200) {
                            // The returned messages are stored locally, and the chat screen is
                            // signalled to refresh.
                            t.data?.forEach { ChatActivity.saveInLocalDb(this@PlayInvitationActivity, it, "1") }
                            App.postBroadcastSignalToActivity(this@PlayInvitationActivity, ChatActivity.CHATUIUPDATE)
                        } else failed(t.msg ?: "")
                    }

                    override fun onError(message: String) = failed(message)

                    override fun onError(message: String, data: Any, code: Int) = failed(message)
                }))
    }

    override fun onBleConnected() {
    }

    override fun onBleWritingChar(c: BluetoothGattCharacteristic) {
    }

    override fun onMQTTConnect(connected: Boolean) {
    }

    /**
     * Temperature readings add to the totals during the wait as well as in play; pressure is not
     * used here.
     */
    override fun onBarometerUpdate(map: MutableMap<String, String>) {
        map[BarometerProfile.key_temp]?.let {
            tempSum += it.toFloat()
            tempCount++
        }
    }

    override fun onLuxometerUpdate(map: MutableMap<String, String>) {
    }

    override fun onBatteryUpdate(map: MutableMap<String, String>) {
    }

    override fun onIrTempUpdate(map: MutableMap<String, String>) {
    }

    override fun onAmbientTempUpdate(map: MutableMap<String, String>) {
    }
}
