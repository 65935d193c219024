/*
 * Runs the invited side of a shared play session: it shows the inviter's profile with a 30-second
 * accept countdown, then, once accepted, streams touch points over MQTT and shows the partner's
 * status readings. The invitation phase runs through initView, countDown and the two buttons;
 * accepting leads through PlayInvitedCheckOwnerMqttOnline to initViews, which starts the doodle
 * callback and the per-second runnable. Inbound MQTT JSON is parsed in the callback set in
 * onCreate and dispatched on its type: "connect" (refusal or echo probes), "gameover" and
 * "status". Every exit goes through finishPlay, which opens the report screen only when at least
 * 30 seconds were played. Liveness is kept by a shared echo handshake: the runnable sends probes,
 * and the callback raises currtRandom when a probe arrives.
 */
package cn.quabevio.ui.activity

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.application.Constants
import cn.quabevio.application.deviceName
import cn.quabevio.application.deviceName1
import cn.quabevio.application.deviceSecret
import cn.quabevio.application.genMQTTPoint
import cn.quabevio.application.MQTTMsg
import cn.quabevio.application.MQTTMsgKey
import cn.quabevio.application.MQTTMsgMap
import cn.quabevio.base.IOTBaseActivity
import cn.quabevio.base.MQTTMsgCallback
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.ChatMessage
import cn.quabevio.entity.ChatMessageNotfi
import cn.quabevio.entity.IOTStatus
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.view.CircularImage
import cn.quabevio.ui.view.DoodleView
import cn.quabevio.ui.view.SimpleDialogUtils
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.SoundPlayUtils
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.text.Charsets

import org.eclipse.paho.client.mqttv3.MqttMessage

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 我被邀请同玩
 */
class PlayInvitedActivity : IOTBaseActivity() {
    /**
     * Runs at construction, before onCreate: it turns MQTT on with auto-connect and loads the
     * shared deviceName and deviceSecret from stored preferences.
     */
    init {
        setMqttEnable(true)
        deviceName = SPHelper.getInstance().getStringValue("deviceName")
        deviceSecret =  SPHelper.getInstance().getStringValue("deviceSecret")
        setAutoConnectMQTT(true)
    }

    /**
     * Raised by the MQTT callback when an echo probe with a code arrives, and cleared by the
     * runnable at the next 3-second check.
     */
    var currtRandom: Boolean = false
    /**
     * Number of 3-second checks in a row that passed with no echo seen; the runnable ends the
     * session when it reaches 5.
     */
    var codecount:Int = 0
    /**
     * Seconds counted inside the current 3-second echo window; it goes 1, 2, 3 and then resets to
     * 0.
     */
    var codetime:Int = 0
    /**
     * Latest pressure reading after the first one; it becomes the new baseline each time a delta
     * is taken.
     */
    private var endPressure: Float = 0f
    /**
     * Baseline pressure; 0 means no nonzero reading has arrived yet, so the next reading fills it.
     */
    private var startPressure:Float = 0f
    /**
     * Absolute change between the last two nonzero pressure readings; it drives the glow for the
     * modules that animate on change.
     */
    private var deltaPressure:Float = 0f
    /**
     * Bound to the thread that creates the activity, so runnable and its view updates run on the
     * UI thread.
     */
    var mHandler: Handler = Handler()
    // 每秒计时；每3秒发送一次回显校验码，连续5次无回应则结束同玩
    var runnable: Runnable = Runnable {
        // Worked case: if echoes stop arriving after second 6, the checks at 9, 12, 15, 18 and 21
        // each raise codecount, and at 21 s it reaches 5 and the session ends.
        seconds++
        codetime++
        if (codetime == 3) {
            codetime = 0
            if (currtRandom) {
                codecount = 0
                currtRandom = false
            } else {
                codecount++
                sendCode()
            }
        }
        // Checked every second, but codecount only changes on a 3-second boundary, so the session
        // ends right after the fifth miss in a row.
        if (codecount == 5) {
            showShortToast(this@PlayInvitedActivity, getString(R.string.common_174_txt))
            finishPlay()
            // Returning here skips time(), so no further tick is posted once the session ends.
            return@Runnable
        }
        findViewById<TextView>(R.id.durationTime).text = timeUnitConversion(seconds.toString())
        // Re-posts this runnable one second later; together with the first post in initViews this
        // forms the per-second loop.
        time()
    }
    /**
     * Module code from the most recent status message, passed to the report screen by finishPlay.
     */
    private var myDeviceModule: String? = null
    /**
     * Seconds left to accept the invitation; countDown shows it and lowers it once per tick.
     */
    var time = 30
    /**
     * Drives countDown; it is cancelled on accept, on timeout and in onDestroy, and a cancelled
     * Timer cannot take new tasks.
     */
    val timer = Timer()
    /**
     * Sound handle that stays 1 until countDown reads the loaded sample id; it is used for every
     * SoundPlayUtils.stop call.
     */
    var soundId: Int = 1
    /**
     * Retry budget for the partner online check: 5 at first, and set back to 3 after an ONLINE
     * answer.
     */
    var checkOtherMqttIsOnlineTimes = 5
    var isMqttConnected = false

    /**
     * The sensor and BLE callbacks are left empty; this screen takes temperature, pressure and
     * counts from the partner's MQTT status messages instead.
     */
    override fun onAmbientTempUpdate(map: MutableMap<String, String>) {
    }

    override fun onBarometerUpdate(map: MutableMap<String, String>) {
    }

    override fun onBatteryUpdate(map: MutableMap<String, String>) {
    }

    override fun onBleConnected() {
    }

    override fun onBleWritingChar(c: BluetoothGattCharacteristic) {
    }

    override fun onIrTempUpdate(map: MutableMap<String, String>) {
    }

    override fun onLuxometerUpdate(map: MutableMap<String, String>) {
    }

    override fun onMQTTConnect(isOk: Boolean) {
       // Keeps the last connection result the base class reports.
       this.isMqttConnected = isOk;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN) //set full screen
        // Set up before initView, because countDown polls SoundPlayUtils.isLoaded and sampleid
        // from its first tick.
        SoundPlayUtils.init(this)

        //set content view AFTER ABOVE sequence (to avoid crash)
        setContentView(R.layout.activity_play)
        // Must come after setContentView, since initView looks up views and starts the online
        // waits and the countdown.
        initView()

        // One object serves both as the click listener and as the dialog listener; only the
        // negative button gets it, so that button is the one that ends the session.
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(object : View.OnClickListener ,
                SimpleDialogUtils.SimpleDialogClickListener {
            override fun onClick(v: View?) {
                SimpleDialogUtils.getInstance().builder(this@PlayInvitedActivity, 0)
                        .setTitle(getString(R.string.common_232_txt))
                        .setMessage(getString(R.string.common_233_txt))
                        .setPositiveButton(getString(R.string.common_89_txt))
                        .setNegativeButton(getString(R.string.common_90_txt), this).show(true)
            }

            override fun onSimpleDialogClick(tag: String?) {
                // The 30-second threshold matches finishPlay: status "0" goes out when the session
                // will produce a report, "1" when it was too short.
                if(seconds >= 30){
                    sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                            .add(MQTTMsgKey.TYPE, "gameover")
                            .add(MQTTMsgKey.STATUS, "0"))
                } else {
                    sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                            .add(MQTTMsgKey.TYPE, "gameover")
                            .add(MQTTMsgKey.STATUS, "1"))
                }
                // Runs after gameover is sent, so the partner is told before this side tears down.
                finishPlay()
            }
        })

        setMqttMsgCallback(object : MQTTMsgCallback {
            override fun execute(mqttMessage: MqttMessage) {
                // Decodes the payload as UTF-8 JSON into MQTTMsg; the t field picks the branch
                // below.
                val msg: MQTTMsg = Gson().fromJson<MQTTMsg>(String(mqttMessage.payload, Charsets.UTF_8), object : TypeToken<MQTTMsg>() {}.type)

                if ("connect" == msg.t){
                    // A refusal closes the screen and signals the chat screen to refresh.
                    if ("0" == msg.status) { //主人拒绝邀请
                        val msg = getString(R.string.common_234_txt)
                        showShortToast(this@PlayInvitedActivity, msg)
                        finishPlay()
                        App.postBroadcastSignalToActivity(this@PlayInvitedActivity, ChatActivity.CHATUIUPDATE)
                    }
                    // Answers an incoming probe by echoing its code back with SECHO, and also
                    // counts it as proof of life for the runnable's next check.
                    if(msg.sEcho!=null||msg.mEcho!=null){
                        if (msg.echoCode!=null){
                            currtRandom = true
                            sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                                    .add(MQTTMsgKey.TYPE, "connect")
                                    .add(MQTTMsgKey.ECHOCODE, msg.echoCode)
                                    .add(MQTTMsgKey.SECHO, "1"))
                        }
                    }
                }
                else if ("gameover" == msg.t) { //主人结束玩耍
                    // The partner ended the session, so this side closes through the same exit
                    // path and gets a report if 30 s were reached.
                    showShortToast(this@PlayInvitedActivity, getString(R.string.common_162_txt))
                    finishPlay()
                }
                else if ("status" == msg.t) {
                    // Each reading is the first space-separated token of its field; when parsing
                    // fails the value stays 0 and the display shows 0.
                    var count = 0;

                    var temp = 0f;
                    // A parse failure skips the running temperature sum, so tempSum and tempCount
                    // only cover readings that parsed.
                    try{
                        temp = msg.temperature.split(" ")[0].toFloat();
                        try {
                            tempSum += temp;
                            tempCount++;
                        }catch (e :Exception){
                        }
                    }catch (e :Exception){

                    }

                    var pressure = 0f;
                    try {
                        // Worked case: readings 12.0, 12.5, 11.9 set start to 12.0, then delta 0.5
                        // (start becomes 12.5), then delta 0.6 (start becomes 11.9).
                        pressure = msg.pressure.split(" ")[0].toFloat();
                        if (startPressure==0f) {
                            startPressure = pressure;
                        }else {
                            endPressure = pressure;
                        }
                        if (startPressure>0&&endPressure>0){
                            deltaPressure = Math.abs(endPressure - startPressure);
                            startPressure = endPressure;
                        }
                        // Saved before startAnimation overwrites alpha, so each fade begins where
                        // the last one ended; a failed parse leaves both values as they were.
                        lastAlpha = alpha;
                        // These modules glow on the change (a delta of 0.6 gives 0.06); the others
                        // glow on the raw value (12.5 gives 0.125).
                        if(msg.deviceModule == "PTBJA2601" || msg.deviceModule == "PBS321" || msg.deviceModule == "PBT321" || msg.deviceModule == "PBT821") {
                            startAnimation(deltaPressure / 10);
                        }else{
                            startAnimation(pressure / 100);
                        }
                    }catch (e :Exception){

                    }
                    // A fixed locale keeps the two-decimal format stable, for example 12.50.
                    findViewById<TextView>(R.id.pressure).text = String.format(Locale.SIMPLIFIED_CHINESE,"%.2f", pressure)
                    findViewById<TextView>(R.id.tempTextView).text = temp.toString()
                    Log.d("##Play", "pressure total:" + pressureSum.toString() + "counts:" + pressureCount.toString())
                    // Stored on every status message, so the report receives the most recent
                    // module code.
                    myDeviceModule = msg.deviceModule;
                    // The module code picks which readouts show: this first group hides the
                    // in/out, temperature and pressure panels.
                    if(msg.deviceModule == "PES323" || msg.deviceModule == "PET323" || msg.deviceModule == "PET823" || msg.deviceModule == "PTVEA2603"
                            || msg.deviceModule == "PCS323" || msg.deviceModule == "PCT323" || msg.deviceModule == "PCT823" || msg.deviceModule == "PTVCA2603"
                            || msg.deviceModule == "PCS321" || msg.deviceModule == "PCT321" || msg.deviceModule == "PCT821" || msg.deviceModule == "PGS321"
                            || msg.deviceModule == "PGT321" || msg.deviceModule == "PGT821" || msg.deviceModule == "PHS321" || msg.deviceModule == "PHT321"
                            || msg.deviceModule == "PHT821" || msg.deviceModule == "PIS321"|| msg.deviceModule == "PIT321" || msg.deviceModule == "PIT821"
                            || msg.deviceModule == "PTVCA2601" || msg.deviceModule == "PCS322" || msg.deviceModule == "PCT322" || msg.deviceModule == "PCT822"
                            || msg.deviceModule == "PTVCA2602") {
                        findViewById<View>(R.id.inOutView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                        findViewById<View>(R.id.tempView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.tempLayout).visibility = View.GONE
                        findViewById<View>(R.id.pressureView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.GONE
                    } else if(msg.deviceModule == "PES322" || msg.deviceModule == "PET322" || msg.deviceModule == "PET822"|| msg.deviceModule == "PTVEA2602") {
                        // This group shows all three readout panels.
                        findViewById<View>(R.id.inOutView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.VISIBLE
                        findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                        findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                    } else if(msg.deviceModule == "PBS322" || msg.deviceModule == "PBT322" || msg.deviceModule == "PBT822" ||msg.deviceModule == "PTBJA2602"
                            ||msg.deviceModule == "PBS323" || msg.deviceModule == "PBT323" || msg.deviceModule == "PBT823" ||msg.deviceModule == "PTBJA2603"
                            ||msg.deviceModule == "PBS321" || msg.deviceModule == "PBT321" || msg.deviceModule == "PBT821" ||msg.deviceModule == "PTBJA2601") {
                        // This group shows temperature and pressure, hides in/out, and swaps the
                        // glow image; PBS321, PBT321, PBT821 and PTBJA2601 fall here and also
                        // animate on delta above.
                        findViewById<View>(R.id.inOutView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                        findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                        findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.shine).setBackgroundResource(R.mipmap.papa_jb1)
                    } else {
                        // Any other module code shows temperature and pressure and hides in/out.
                        findViewById<View>(R.id.inOutView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                        findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                        findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                    }
                    // The doodle view's background follows the current module and is set again on
                    // every status message.
                    findViewById<DoodleView>(R.id.doodleView).initBackgroud(msg.deviceModule);
                    // Unlike the temperature and pressure reads, this parse is not wrapped in try;
                    // the first token becomes the count.
                    count = msg.inOutCounts.split(" ")[0].toInt();
                    findViewById<TextView>(R.id.inOutTextView).text = count.toString()
                    // Read back from the label, so inOutCounts holds the same integer that is
                    // displayed.
                    inOutCounts = findViewById<TextView>(R.id.inOutTextView).text.toString().toInt()
                }
            }
        })
    }

    private fun startAnimation(num: Float) {
        // Stored so that the next status message can use it as the fade's start value.
        alpha = num

        var animationSet = AnimationSet(true)
        val animation = AlphaAnimation(lastAlpha, alpha)
        // Each fade runs 400 ms, and fillAfter keeps the end alpha so the glow holds its level
        // until the next reading.
        animation.duration = 400
        animation.fillAfter = true
        findViewById<ImageView>(R.id.shine).startAnimation(animation)
        // Sets the view's own alpha back to 1 after initViews set it to 0, so from here the
        // animation alone sets how bright the glow is.
        findViewById<ImageView>(R.id.shine).alpha = 1.0F
    }

    fun finishPlay() {
        // Detaches the points callback first, so no more touch data is sent while the screen
        // closes.
        findViewById<DoodleView>(R.id.doodleView).setPointsCallback(null)
        mHandler.removeCallbacks(runnable)
        // countTimer is cancelled here next to the heartbeat, so both stop on every exit.
        countTimer.cancel()

        // A short session, or one closed before play began (seconds still 0), finishes with no
        // report and no BLE disconnect.
        if(seconds >= 30) {
            arrangeUploadData(findViewById<DoodleView>(R.id.doodleView))

            // The report screen receives the play type, the last module code and the data built
            // just above.
            startActivity(Intent(this,DeviceReported::class.java).putExtra("type","play_report").putExtra("deviceModule",myDeviceModule).putExtra("uploadData",uploadData))

            finish()
            // Only acts if a Bluetooth device is set; the address identifies which connection
            // BluetoothLeService drops.
            bluetoothDevice?.address?.let { BluetoothLeService.getInstance().disconnect(it) }
        } else {
            finish()
        }
    }

    private fun sendCode(){
        // Probe for the heartbeat: ECHOCODE "1" with MECHO, as opposed to the SECHO reply this
        // side sends when it is probed.
        sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                .add(MQTTMsgKey.TYPE, "connect")
                .add(MQTTMsgKey.ECHOCODE, "1")
                .add(MQTTMsgKey.MECHO, "1"))
    }

    private fun time(){
        // Schedules one tick; runnable calls this again at its end to keep the loop going.
        mHandler.postDelayed(runnable, 1000);
    }

    private fun initView() {
        findViewById<ImageView>(R.id.closeBtn).setImageResource(R.mipmap.icon_close)

        // The inviter's nickname, avatar, sex, device name and uid come from the launching intent;
        // deviceName1 becomes the MQTT target for every message sent.
        val nickname = intent.getStringExtra("nickname")
        val avatar = intent.getStringExtra("img_top")
        val sex = intent.getStringExtra("sex")
        deviceName1 = intent.getStringExtra("deviceName")
        joinUid = intent.getStringExtra("mUid")

        // wait mqtt is online
        var times = 10;
        // Pre-decrement means at most 9 sleeps of 500 ms, about 4.5 s of waiting, before giving
        // up.
        while (!isOwernMqttOnline() && --times != 0) {
            try {
                Thread.sleep(500)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // finish() only schedules closing, so the rest of initView still runs after this branch.
        if (!isOwernMqttOnline()) {
            val msg = getString(R.string.common_281_txt)
            showShortToast(this, msg)
            SoundPlayUtils.stop(soundId)
            SoundPlayUtils.release()
            onDestroyMqtt()
            finishPlay()
            Log.e("PlayInvitedActivity","您未成功连接上NOVA物联网服务器，请稍等")
        } else {
            Log.e("PlayInvitedActivity","恭喜您成功接入NOVA物联网服务器")
        }

        // Asks the server whether the inviter is online, retrying in the background while the
        // invitation shows.
        PlayInvitedCheckOtherMqttOnline(nickname)
        ImageLoadUtils.displayHead(this, findViewById<CircularImage>(R.id.avatarView), avatar!!)
        findViewById<TextView>(R.id.nameTextView).text = nickname
        // "My" avatar and name come from the signed-in user's stored profile.
        ImageLoadUtils.displayHead(this, findViewById<CircularImage>(R.id.myAvatarView), getLocalUserInfoField("img_top"))
        findViewById<TextView>(R.id.myNameView).text = SPHelper.getInstance().getStringValue("nickname")

        // "1" picks the male badge and ring, and any other value, null included, picks the female
        // one.
        if ("1" == sex) {
            findViewById<RelativeLayout>(R.id.avatarRel).background = ContextCompat.getDrawable(context, R.drawable.choose_gender_circle_bg_of_selected_male)
            findViewById<ImageView>(R.id.avatarGenderBadgeView).background = ContextCompat.getDrawable(context, R.drawable.avatar_gende_circle_bg_indicator_male)
            findViewById<ImageView>(R.id.avatarGenderBadgeView).setImageResource(R.mipmap.gender_indicator_male_white)
        } else {
            findViewById<RelativeLayout>(R.id.avatarRel).background = ContextCompat.getDrawable(context, R.drawable.choose_gender_circle_bg_of_selected_female)
            findViewById<ImageView>(R.id.avatarGenderBadgeView).background = ContextCompat.getDrawable(context, R.drawable.avatar_gende_circle_bg_indicator_female)
            findViewById<ImageView>(R.id.avatarGenderBadgeView).setImageResource(R.mipmap.gender_indicator_female_white)
        }
        findViewById<RelativeLayout>(R.id.batteryContainer).visibility = View.GONE

        // Starts the 30-second accept window; if nothing is pressed the screen closes when it runs
        // out.
        countDown()
        findViewById<TextView>(R.id.leftBtn).setOnClickListener(object : View.OnClickListener {
            // Refusing tells the inviter's device over MQTT, posts a refusal chat notice to the
            // inviter's uid and closes; no report is made because play never started.
            override fun onClick(v: View?) {
                //拒绝
                sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                        .add(MQTTMsgKey.TYPE, "connect")
                        .add(MQTTMsgKey.STATUS, "0"))
                deviceName1=""
                sendMessage(App.ENotifPlayContentType_Refuse, getString(R.string.common_235_txt))
                finish()
            }
        })

        findViewById<TextView>(R.id.rightBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Accepting checks this side's own MQTT link again before starting play.
                PlayInvitedCheckOwnerMqttOnline()
            }
        })
    }

    /**
     * Pauses the calling thread and logs an interruption instead of throwing it.
     */
    fun delayMs(millis: Long)
    {
        try {
            Thread.sleep(millis)
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    fun PlayInvitedCheckOtherMqttOnline(name:String)
    {
        // Asks the server for the MQTT status of joinUid; the answer is handled on the main thread
        // without a progress dialog.
        RetrofitFactory.getInstance().toyService.getAppOnlineByIOT(TheRequest().add("uid",joinUid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber<TheResponse<IOTStatus>>(this, false, object : SubscriberOnNextListener<TheResponse<IOTStatus>> {
                    override fun onNext(response: TheResponse<IOTStatus>) {
                        if (response.code == 200) {
                            val value = response.data
                            if (value != null) {
                                // An ONLINE answer resets the budget to 3, so a later round of
                                // checks starts with fewer retries than the first.
                                if ("ONLINE" == value.Status){
                                    checkOtherMqttIsOnlineTimes = 3
                                    Log.e("PlayInvitedActivity",name + "与NOVA物联网服务器已经连接")
                                } else {
                                    if (checkOtherMqttIsOnlineTimes > 0) {
                                        // Retries wait one second. The recursive call only queues
                                        // a request, so the budget drops before that request's
                                        // answer comes back, giving at most 5 retries after the
                                        // first.
                                        delayMs(1000) //延迟1s
                                        PlayInvitedCheckOtherMqttOnline(name)
                                        checkOtherMqttIsOnlineTimes = checkOtherMqttIsOnlineTimes -1
                                    } else {
                                        showShortToast(this@PlayInvitedActivity, name + getString(R.string.common_236_txt))
                                        SoundPlayUtils.stop(soundId)
                                        SoundPlayUtils.release()
                                        onDestroyMqtt()
                                        finishPlay()
                                        Log.e("PlayInvitedActivity",name + "与NOVA物联网服务器断开连接，请重试")
                                    }
                                }
                            }
                        }
                    }
                    override fun onError(message: String) {
                        // Network errors retry at once, without the one-second wait; when the
                        // budget runs out here nothing further happens.
                        if (checkOtherMqttIsOnlineTimes > 0) {
                            PlayInvitedCheckOtherMqttOnline(name)
                            checkOtherMqttIsOnlineTimes = checkOtherMqttIsOnlineTimes -1
                        }
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        if (checkOtherMqttIsOnlineTimes > 0) {
                            PlayInvitedCheckOtherMqttOnline(name)
                            checkOtherMqttIsOnlineTimes = checkOtherMqttIsOnlineTimes -1
                        }
                    }
                }))
    }

    fun PlayInvitedCheckOwnerMqttOnline()
    {
        // Play only starts if this side's own MQTT link is up; otherwise the screen closes with no
        // report.
        if(isOwernMqttOnline()) {
            initViews()
        } else {
            showShortToast(this@PlayInvitedActivity, getString(R.string.common_237_txt))
            finishPlay()
        }
    }

    /**
     * 初始化界面，开始同玩
     */
    fun initViews(){
        // Swaps the invitation panel for the play surface; the glow starts fully transparent until
        // the first status reading.
        findViewById<ConstraintLayout>(R.id.container).visibility = View.GONE
        findViewById<DoodleView>(R.id.doodleView).visibility = View.VISIBLE
        findViewById<View>(R.id.topbar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.statusBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.shine).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.shine).alpha = 0.0F

        SoundPlayUtils.stop(soundId)
        SoundPlayUtils.release()
        // Stops the accept countdown so its expiry cannot close the session now under way.
        timer.cancel();

        startTimestamp = System.currentTimeMillis()
        // Tells the inviter the invitation is accepted and sends this screen's width and height
        // along with a sample time.
        sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                .add(MQTTMsgKey.TYPE, "connect")
                .add(MQTTMsgKey.STATUS, "1")
                .add(MQTTMsgKey.WIDTH, Constants.screenWidth.toString())
                .add(MQTTMsgKey.HEIGHT, Constants.screenHeight.toString())
                .add(MQTTMsgKey.SAMPLETIME, "0.039"))

        // Sends the first echo probe at once, ahead of the runnable's first 3-second check.
        sendCode()

        findViewById<DoodleView>(R.id.doodleView).setTouchable(true)
        findViewById<DoodleView>(R.id.doodleView).setPointsCallback(object : DoodleView.PointsCallback {
            override fun execute(points: List<DoodleView.Point>) {
                // Points may come in off the UI thread; the handling is moved there before
                // sending.
                this@PlayInvitedActivity.runOnUiThread {
                    try {
                        // An empty list sends HANDS "0"; a first point at the origin with pointer
                        // 0 sends nothing; otherwise the points and their count go out.
                        if (points.size == 0) {
                            Log.e("pointsCallback", " Points size is 0")
                            sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                                    .add(MQTTMsgKey.TYPE, "cmd")
                                    .add(MQTTMsgKey.HANDS,"0" ))
                        } else if (points.get(0).x  == 0f && points.get(0).y == 0f && points.get(0).pointerId == 0) {
                            Log.e("pointsCallback", " Points is 0")
                        } else {
                            val pointList = mutableListOf<Any>()
                            for (point in points) {
                                pointList.add(point.genMQTTPoint())
                            }
                            Log.e("pointsCallback", " " + points[0].x + " " + points[0].y + " " + points[0].pointerId+" "+points.size)
                            // Two touches, for example, send one "m" message with both converted
                            // points, then a "cmd" with HANDS "2".
                            sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                                    .add(MQTTMsgKey.TYPE, "m")
                                    .add(MQTTMsgKey.POINTS, pointList))
                            sendMsg(MQTTMsgMap(MQTTMsgKey.TARGET, deviceName1)
                                    .add(MQTTMsgKey.TYPE, "cmd")
                                    .add(MQTTMsgKey.HANDS, pointList.size.toString()))
                        }
                    } catch (e: Exception) {
                        // Any failure while converting or sending is logged, so one bad batch does
                        // not stop the callback.
                        Log.e("pointsCallback", e.localizedMessage ?: e.toString())
                    }
                }
            }
        })

        // Starts recording touches in the doodle view; finishPlay later builds the upload data
        // from this view.
        findViewById<DoodleView>(R.id.doodleView).toggleRecord(true)
        // The first tick comes one second after acceptance; after that runnable keeps rescheduling
        // itself.
        mHandler.postDelayed(runnable, 1000);
        showShortToast(this, getString(R.string.common_238_txt))
        // Posts an acceptance notice into the chat with the inviter.
        sendMessage(App.ENotifPlayContentType_Agree, getString(R.string.common_239_txt))
    }

    private fun countDown(){
        // The TimerTask runs on the Timer's own thread, so its work is posted to the UI thread.
        val task = object : TimerTask() {
            override fun run() {
                this@PlayInvitedActivity.runOnUiThread(Runnable{
                    // First tick at 1 s shows 30; the tick at 30 s shows 1; the tick at 31 s finds
                    // 0 and closes the screen.
                    if(time > 0) {
                        // Once the sound has loaded, its sample id is kept so that later stop
                        // calls reach the playing sound.
                        if (SoundPlayUtils.isLoaded) {
                            soundId = SoundPlayUtils.sampleid
                        }
                        findViewById<TextView>(R.id.tipTextView).text = getString(R.string.common_240_txt) + "（" + time + "）s"
                        time-- //每隔一秒剩余时间减一
                    }else{
                        SoundPlayUtils.stop(soundId)
                        timer.cancel()             //取消任务
                        finish()
                    }
                })
            }
        }
        // A one-second delay and one-second period.
        timer.schedule(task, 1000, 1000)
    }

    fun sendMessage(type: String, content: String){ //发送消息
        // Sends a chat notice to the inviter's uid; the same type value fills both type and
        // content_type.
        RetrofitFactory.getInstance().chatService.pushImMessage(
                TheRequest()
                        .add("m_uid", joinUid)
                        .add("type", type)
                        .add("productKey", "YOUR_PRODUCT_KEY")
                        .add("content", content)
                        .add("notif_type", App.ENotifType_Chat)
                        .add("content_type", type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber<TheResponse<ArrayList<ChatMessage>>>(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<ChatMessage>>> {
                    override fun onNext(response: TheResponse<ArrayList<ChatMessage>>) {
                        if (response.code == 200) {
                            if (null != response.data) {
                                // Each message the server returns is turned into the local
                                // notification entity and stored, before the chat screen is told
                                // to refresh.
                                for (chatMessage in response.data!!) {
                                    //类型转换
                                    val chatMessageNotfiList = ChatMessageNotfi.ChatMessageNotfiList(
                                            chatMessage.id,
                                            chatMessage.uid,
                                            chatMessage.m_uid,
                                            chatMessage.content,
                                            chatMessage.img_url,
                                            chatMessage.type,
                                            chatMessage.notif_type,
                                            chatMessage.content_type,
                                            chatMessage.is_read(),
                                            chatMessage.is_del(),
                                            chatMessage.add_time)
                                    //消息存入数据库
                                    DataBaseHandler.getInstance(this@PlayInvitedActivity)?.saveChatMessagesInLocalDb(chatMessageNotfiList)
                                }
                            }
                            App.postBroadcastSignalToActivity(this@PlayInvitedActivity, ChatActivity.CHATUIUPDATE)
                        } else
                            showShortToast(this@PlayInvitedActivity, response.msg!!)
                    }

                    override fun onError(message: String) {

                    }
                    override fun onError(message: String, data: Any, code: Int) {

                    }
                }))
    }

    override fun onDestroy() {
        // Releases the sound, the countdown and the heartbeat on every exit, whichever path led
        // here.
        SoundPlayUtils.stop(soundId)
        SoundPlayUtils.release()
        timer.cancel()
        mHandler.removeCallbacks(runnable)
        // The busy flag stays true from onResume until this call; pausing alone does not clear it.
        SPHelper.getInstance().putBooleanValue("isBusyTogether",false)
        super.onDestroy()
    }

    override fun onResume() {
        // Written on each resume, so the flag is back in place when the screen returns to the
        // front.
        SPHelper.getInstance().putBooleanValue("isBusyTogether",true)
        super.onResume()
    }
}
