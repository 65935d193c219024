/*
 * Runs a play session with a connected BLE device. In live mode, touches on the doodle view or one
 * of four preset mode buttons become shake commands. In replay mode, a stored record made of a hex
 * control string and gzip-compressed JSON points is decoded off the main thread and fed back
 * through the same points callback. Barometer, light and battery callbacks update the status bar,
 * fade a glow image and count in/out events. mHandler ticks every second, counting up while
 * recording and down while replaying. onCreate builds the layout and shows a progress dialog,
 * onBleConnected picks the mode and starts the timer, and stopPlay or stopReplay stop every
 * handler and send changeShake(0).
 */
package cn.quabevio.ui.activity

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.base.IOTBaseActivity
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.profiles.BarometerProfile
import cn.quabevio.ble.profiles.BatteryProfile
import cn.quabevio.ble.profiles.LuxometerProfile
import cn.quabevio.entity.EncodedPlayData
import cn.quabevio.entity.PlayPointRecord
import cn.quabevio.entity.PlayRecord
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.view.CircularImage
import cn.quabevio.ui.view.CommonDialog
import cn.quabevio.ui.view.DoodleView
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.CompressUtils
import cn.quabevio.utils.extra.timeUnitConversion

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.timqi.sectorprogressview.ColorfulRingProgressView

import java.util.Locale

import kotlin.math.abs

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Setting bleEnable in init, before onCreate runs, is how this activity asks for the BLE sensor
 * callbacks below.
 */
class PlayActivity : IOTBaseActivity() {


        //<editor-fold desc="传感相关">
        private var startLight = 0f
        /**
         * Each start field holds the previous sample, where 0 means none yet. Each end field holds
         * the newest sample, and each delta field holds the absolute change between the two. Once
         * a start value is non-zero, every later reading goes into the end field.
         */
        private var endLight = 0f
        private var deltaLight = 0f
        private var startPressure = 0f
        private var endPressure = 0f
        private var deltaPressure = 0f

        /**
         * Each mask latches true once a large enough change of its kind is seen. Only when both
         * are set is one in/out event counted, and then both clear, so one event needs a fresh
         * light change and a fresh pressure change.
         */
        private var lightMask = false
        private var pressureMask = false

        /**
         * Example: readings 1000.0 then 1003.5. The first sets startPressure, the second sets
         * endPressure, deltaPressure becomes 3.5 and startPressure moves to 1003.5 for the next
         * comparison. Since 3.5 > 2, pressureMask is set.
         */
        override fun onBarometerUpdate(map: MutableMap<String, String>) {
            val strBarometer = map[BarometerProfile.key]
            var pressure = 0f
            if (strBarometer != null) {
                pressure = strBarometer.toFloat()
                if (startPressure == 0f) {
                    startPressure = pressure
                } else {
                    endPressure = pressure
                }
                if (startPressure > 0 && endPressure > 0) {
                    deltaPressure = abs(endPressure - startPressure)
                    startPressure = endPressure
                }
                // Saving the current alpha before startAnimation overwrites it lets the glow fade
                // from the previous level to the new one, not from zero.
                lastAlpha = alpha
                // The four listed names drive the glow from the change between readings divided by
                // 10, so a delta of 3.5 gives 0.35. Every other name uses the absolute reading
                // divided by 100, so a reading of 80 gives 0.8.
                if (bleDeviceName != "PTBJA2601"
                        && bleDeviceName != "PBS321"
                        && bleDeviceName != "PBT321"
                        && bleDeviceName != "PBT821"
                ) {
                    startAnimation(pressure / 100)
                } else {
                    startAnimation(deltaPressure / 10)
                }
            }

            // This check runs even when this map has no barometer value, in which case it reuses
            // the last delta.
            if (deltaPressure > 2) {
                pressureMask = true
            }

            // A light event latched in onLuxometerUpdate is only counted here, on the next
            // barometer update that also has a delta above 2, in either order.
            if (lightMask && pressureMask) {
                inOutCounts++
                lightMask = false
                pressureMask = false
            }

            // Both texts refresh on every barometer update. When the map lacks a pressure value,
            // 0.00 is shown.
            findViewById<TextView>(R.id.inOutTextView).text = String.format(Locale.SIMPLIFIED_CHINESE, "%d", inOutCounts)
            findViewById<TextView>(R.id.pressure).text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", pressure)

            // Every temperature reading adds to tempSum and tempCount, so together they give the
            // running total and the number of samples.
            val temp = map[BarometerProfile.key_temp]
            if (temp != null) {
                tempSum += temp.toFloat()
                tempCount += 1
            }
            findViewById<TextView>(R.id.tempTextView).text = String.format(Locale.SIMPLIFIED_CHINESE, "%.1f", temp?.toFloat())
        }

        override fun onIrTempUpdate(map: MutableMap<String, String>) {
        }

        override fun onAmbientTempUpdate(map: MutableMap<String, String>) {
        }

        /**
         * Uses the same start/end/delta scheme as pressure, with a threshold of 0.3. Example: 12.0
         * then 12.5 gives a delta of 0.5, which sets lightMask. Nothing is counted here; counting
         * waits for onBarometerUpdate.
         */
        override fun onLuxometerUpdate(map: MutableMap<String, String>) {
            val strLx = map[LuxometerProfile.key]
            if (strLx != null) {
                val lx = strLx.toFloat()
                if (startLight == 0f) {
                    startLight = lx
                } else {
                    endLight = lx
                }

                if (startLight > 0 && endLight > 0) {
                    deltaLight = abs(endLight - startLight)
                    startLight = endLight
                }
            }

            if (deltaLight > 0.3) {
                lightMask = true
            }
        }

        /**
         * The battery string is used twice: parsed as a float for the ring percentage and shown
         * unchanged as the label.
         */
        override fun onBatteryUpdate(map: MutableMap<String, String>) {
            val batLevel = map[BatteryProfile.key]
            if (batLevel != null) {
                findViewById<ColorfulRingProgressView>(R.id.batteryProgressView).percent = batLevel.toFloat()
                findViewById<TextView>(R.id.batteryProgressText).text = batLevel
            }
        }
        //</editor-fold>

        //<editor-fold desc="光晕效果相关">
        private fun startAnimation(num: Float) {
            // Stores num as the new alpha and fades the glow from lastAlpha to it over 400 ms.
            // fillAfter keeps the final level after the fade ends.
            alpha = num
            run {
                val animationSet = AnimationSet(true)
                val alphaAnimation: Animation = AlphaAnimation(lastAlpha, alpha)
                alphaAnimation.duration = 400
                alphaAnimation.fillAfter = true
                findViewById<ImageView>(R.id.shine).startAnimation(alphaAnimation)
                // onCreate sets the view alpha to 0, which hides the glow until the first update.
                // Raising it to 1 here leaves the visible level to the animation.
                findViewById<ImageView>(R.id.shine).alpha = 1f
            }
        }
        //</editor-fold>

        //<editor-fold desc="time control">
        var mHandler = Handler()
        var runnable: Runnable = object : Runnable {
            override fun run() {
                // In replay the value is shown before it is decremented. Example: seconds = 3
                // shows 3, then 2, then 1, and the decrement to 0 ends the replay without
                // reposting.
                if (replay) { // 开始播放
                    findViewById<TextView>(R.id.durationTime).text = timeUnitConversion(seconds.toString())
                    seconds--
                    if (seconds == 0) {
                        stopReplay()
                        return
                    }
                } else { // 开始录制
                    // While recording, the count is incremented before it is shown, so the first
                    // tick, posted with no delay, already shows one more than the start value.
                    seconds++
                    findViewById<TextView>(R.id.durationTime).text = timeUnitConversion(seconds.toString())
                }
                // The runnable reposts itself every second until mHandler callbacks are removed or
                // the replay ends.
                time()
            }
        }

        /**
         * Each tick posts the next one, so calling this from anywhere else would start a second
         * chain, and the clock would count twice per second.
         */
        private fun time() {
            mHandler.postDelayed(runnable, 1000)
        }
        //</editor-fold>

        //<editor-fold desc="图片模式相关">
        var animationSet = AnimationSet(true)

        /**
         * Runs at construction, before any view exists. It only builds the pulse for the selected
         * mode button: a scale to 110% around the button's centre over 500 ms, repeating without
         * end.
         */
        init {
            bleEnable = true
            animationSet.repeatMode = Animation.RESTART
            val picScale1 = ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            val picScale2 = ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            picScale1.repeatCount = -1
            picScale2.repeatCount = -1
            picScale1.duration = 500
            picScale2.startOffset = 500
            picScale2.duration = 500
            animationSet.addAnimation(picScale1)
            animationSet.fillAfter = false
        }

        /**
         * These arrays are index-aligned with papaModeBtns in the order onCreate adds them: dab,
         * rub, massage, provoke. The off images are used for unselected buttons.
         */
        var papaModeOffRes: IntArray = intArrayOf(
                R.drawable.papa_dab,
                R.drawable.papa_rub,
                R.drawable.papa_massage,
                R.drawable.papa_provoke
        )
        var papaModeMaleRes: IntArray = intArrayOf(
                R.drawable.papa_dab_male,
                R.drawable.papa_rub_male,
                R.drawable.papa_massage_male,
                R.drawable.papa_provoke_male
        )
        var papaModefemaleRes: IntArray = intArrayOf(
                R.drawable.papa_dab_famale,
                R.drawable.papa_rub_famale,
                R.drawable.papa_massage_famale,
                R.drawable.papa_provoke_famale
        )
        /**
         * Chosen once, when the activity object is created. A stored "sex" field of "2" picks the
         * female images; any other value, including a missing one, picks the male images.
         */
        var papaModeOnRes: IntArray = if (getLocalUserInfoField("sex") == "2") papaModefemaleRes else papaModeMaleRes
        var papaModeBtns: MutableList<TextView> = mutableListOf()

        /**
         * -1 means no preset is selected. clickModeBtn returns early when asked for the index
         * already selected, so tapping the active button does not restart its pattern.
         */
        private var clickModeIndex = -1
        //</editor-fold>

        var mode2Handler: Handler = Handler()
        /**
         * Alternates every second between 3 and 1. clickModeBtn resets weakMode to false before
         * the first post, so the first flip makes the pattern start with 3.
         */
        var mode2Runnable: Runnable = object : Runnable {
            override fun run() {
                weakMode = !weakMode
                fingerNumChangedAsync(if (weakMode) 3 else 1)
                mode2Handler.postDelayed(this, 1000)
            }
        }

        var mode3Handler: Handler = Handler()
        /**
         * A 2800 ms shake phase alternates with an 800 ms pause that sends 0. The shake value is 3
         * when the current millisecond count is odd and 2 when it is even. mode3shake starts
         * false, so the first run is a shake phase.
         */
        var mode3Runnable: Runnable = object : Runnable {
            override fun run() {
                mode3shake = !mode3shake
                if (mode3shake) {
                    fingerNumChangedAsync(if ((0L != (System.currentTimeMillis() % 2))) 3 else 2)
                    mode3Handler.postDelayed(this, 2800)
                } else {
                    fingerNumChangedAsync(0)
                    mode3Handler.postDelayed(this, 800)
                }
            }
        }

        /**
         * auto flips at the end of the modeBtn listener, so inside the listener it still holds the
         * state from before the click. It starts false, which means touch control.
         */
        var auto = false
        var weakMode = false
        var mode3shake = false

        /**
         * Every call first turns all buttons off and cancels both repeating patterns, so at most
         * one pattern runs at a time. Indexes 0 and 1 then send a single fixed value (1 or 3).
         * Indexes 2 and 3 start their runnable, and -1 sends 0. Valid indexes are -1 to 3.
         */
        private fun clickModeBtn(index: Int) {
            if (clickModeIndex == index) {
                return
            }
            clickModeIndex = index
            for (i in papaModeBtns.indices) {
                val btn = papaModeBtns[i]
                btn.background = ContextCompat.getDrawable(context, papaModeOffRes[i])
                btn.clearAnimation()
            }
            mode2Handler.removeCallbacks(mode2Runnable)
            mode3Handler.removeCallbacks(mode3Runnable)
            if (index > -1) {
                val btn = papaModeBtns[index]
                btn.background = ContextCompat.getDrawable(context, papaModeOnRes[index])
                btn.startAnimation(animationSet)
                when (index) {
                    0 -> fingerNumChangedAsync(1)
                    1 -> fingerNumChangedAsync(3)
                    2 -> {
                        weakMode = false
                        mode2Handler.post(mode2Runnable)
                    }
                    3 -> {
                        mode3shake = false
                        mode3Handler.post(mode3Runnable)
                    }
                }
            } else {
                changeShake(0)
            }
        }

        //<editor-fold desc="播放控制">
        private fun stopReplay() {
            // Disabling the close button and detaching the points callback first stops new touches
            // or replayed points from sending commands. The timer and both replay point handlers
            // are then removed, so the final changeShake(0) stays the last command before the
            // activity finishes 800 ms later.
            findViewById<ImageView>(R.id.closeBtn).isClickable = false
            findViewById<DoodleView>(R.id.doodleView).setPointsCallback(null)
            mHandler.removeCallbacks(runnable)
            drawCurrentPointHandler.removeCallbacks(drawCurrentPointRunnable)
            updateCurrentPointHandler.removeCallbacks(updateCurrentPointRunnable)
            controlEnalbed = false
            changeShake(0)
            // 延时执行销毁
            Handler().postDelayed({ finish() }, 800)
        }

        private var batLevelTest = 100

        /**
         * Hides the progress dialog that onCreate shows and sends 0 so the device starts stopped.
         * replay is true only when onCreate found both the intent flag and stored encoded data.
         */
        public override fun onBleConnected() {
            showProgressDialog(false)
            changeShake(0)
            // 重放模式
            if (replay) {
                findViewById<ImageView>(R.id.closeBtn).isClickable = true
                findViewById<DoodleView>(R.id.doodleView).setReplayMode(true)
                findViewById<ImageView>(R.id.modeBtn).visibility = View.GONE

                // The DURATION extra gives the countdown's starting value in whole seconds.
                val duration = intent.getStringExtra(IntentAction.NAME.DURATION)
                seconds = duration.toInt()
                // Cannot be null here, because onCreate sets replay to true only after assigning
                // this record.
                val encodedRecord = encodedPlayRecord!!
                // The decoding runs on the IO scheduler, and the result returns to the main thread
                // before any handler is posted or any view is touched.
                Observable.just(encodedRecord).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMap { s ->
                    // 解码控制信息
                    val record = mutableListOf<Byte>()
                    // Each hex character becomes two 2-bit values, the high pair first, so the
                    // list is twice the length of the string. Example: 'b' is 11, which gives 11
                    // shr 2 = 2 and 11 and 3 = 3, so [2, 3] is added.
                    for (i in s.playControlRecord.indices) {
                        val block: Int = Character.digit(s.playControlRecord[i], 16)
                        var d = (block shr 2).toByte()
                        record.add(d)
                        d = (block and 3).toByte()
                        record.add(d)
                        Log.e("PlayActivity", "flatMap")
                    }

                    // 解码坐标信息
                    // gzip解压-json-实体对象
                    val pointJson = CompressUtils.decompressForGzip(s.playPointRecord)
                    // The point record is undone in three steps: gzip decompression, then JSON,
                    // then PlayPointRecord through Gson with a TypeToken.
                    val playPointRecord: PlayPointRecord = Gson().fromJson(pointJson, object : TypeToken<PlayPointRecord>() {}.type)
                    // 返回播放数据
                    return@flatMap Observable.just(PlayRecord(playPointRecord, record))
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<PlayRecord> {
                    // playRecord is assigned before both point handlers are posted. Attaching
                    // pointsCallback here means replayed points reach changeShake the same way
                    // live touches do.
                    override fun call(s: PlayRecord) {
                        playRecord = s
                        // 回调
                        updateCurrentPointHandler.post(updateCurrentPointRunnable)
                        drawCurrentPointHandler.post(drawCurrentPointRunnable)
                        findViewById<DoodleView>(R.id.doodleView).setPointsCallback(pointsCallback)
                        Log.e("PlayActivity", "subscribe")
                    }
                }, Action1<Throwable> { e ->
                    // Data that cannot be decoded cannot be replayed.
                    Log.e("PlayActivity", "replay data: $e")
                    stopReplay()
                })
                // In replay, closing stops at once without a confirmation dialog.
                findViewById<ImageView>(R.id.closeBtn).setOnClickListener { stopReplay() }
            } else {
                // Live mode enables touch and recording on the doodle view and records
                // startTimestamp as the session start.
                findViewById<DoodleView>(R.id.doodleView).setReplayMode(false)
                findViewById<ImageView>(R.id.modeBtn).visibility = View.VISIBLE
                startTimestamp = System.currentTimeMillis()
                findViewById<DoodleView>(R.id.doodleView).touchable = true
                findViewById<DoodleView>(R.id.doodleView).setPointsCallback(pointsCallback)
                findViewById<DoodleView>(R.id.doodleView).toggleRecord(true)
                findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
                    // Sessions of 30 seconds or more offer to report the data before leaving;
                    // shorter ones only confirm the exit. In both dialogs the left button
                    // confirms.
                    if (seconds >= 30) {
                        CommonDialog.show(this,
                                getString(R.string.common_88_txt),
                                "",
                                getString(R.string.common_90_txt),
                                getString(R.string.common_89_txt),
                                true
                        ) { dialog, isLeftClick ->
                            if (isLeftClick) {
                                // stopPlay runs first, so the device and timer stop before
                                // arrangeUploadData builds uploadData from the doodle view. That
                                // data and the device name are then passed to DeviceReported, and
                                // the device is disconnected by MAC address when one is known.
                                stopPlay()
                                dialog.dismiss()
                                val doodleView = findViewById<DoodleView>(R.id.doodleView)
                                arrangeUploadData(doodleView)
                                startActivity(
                                        Intent(this, DeviceReported::class.java)
                                                .putExtra("type", "play")
                                                .putExtra("deviceModule", bleDeviceName)
                                                .putExtra("uploadData", uploadData)
                                )
                                //上报数据，停止划动， 断开蓝牙， 跳至上报页面
                                val mac = bluetoothDevice?.address
                                mac?.run {
                                    BluetoothLeService.getInstance().disconnect(this)
                                }
                                Handler().postDelayed({ finish() }, 800)
                            } else {
                                dialog.dismiss()
                            }
                        }
                    } else {
                        CommonDialog.show(this,
                            getString(R.string.common_91_txt),
                            "",
                            getString(R.string.common_90_txt),
                            getString(R.string.common_89_txt),
                            true
                        ) { dialog, isLeftClick ->
                            if (isLeftClick) {
                                stopPlay()
                                dialog.dismiss()
                                Handler().postDelayed({ finish() }, 800)
                            } else {
                                dialog.dismiss()
                            }
                        }
                    }

                }
            }
            // The first tick runs at once, so the time display is filled in right after connection
            // in both modes.
            mHandler.postDelayed(runnable, 0)
            // Toggles between touch control and the preset buttons. Because auto starts false, the
            // first click shows the button container, disables touch and detaches the points
            // callback. The next click hides the container, re-enables touch, clears the selection
            // and reattaches the callback.
            findViewById<ImageView>(R.id.modeBtn).setOnClickListener {

                changeShake(0)

                findViewById<ImageView>(R.id.modeBtn).setImageResource(if (auto) {
                    R.mipmap.papa_auto
                } else {
                    R.mipmap.papa_un_auto
                })
                findViewById<LinearLayout>(R.id.papaBtnContainer).visibility = if (auto) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                if (auto) {
                    findViewById<DoodleView>(R.id.doodleView).setTouchable(true)
                    // Because changeShake(0) has already run, a clickModeBtn(-1) that returns
                    // early when nothing was selected still leaves the device stopped.
                    clickModeBtn(-1)
                    findViewById<DoodleView>(R.id.doodleView).setPointsCallback(pointsCallback)
                } else {
                    findViewById<DoodleView>(R.id.doodleView).setTouchable(false)
                    findViewById<DoodleView>(R.id.doodleView).setPointsCallback(null)
                }
                auto = !auto
            }
        }

        /**
         * The number of points sets the shake value. An empty list sends 0, a single point at (0,
         * 0) with pointer 0 sends 255, and otherwise the count is sent, so two fingers give
         * changeShake(2).
         */
        var pointsCallback: DoodleView.PointsCallback = object : DoodleView.PointsCallback {
            override fun execute(points: List<DoodleView.Point>) {
                if (points.size == 0) {
                    Log.e("PlayActivity", "pointsCallback points size = 0")
                    changeShake(0)
                } else if (points.size == 1 && points[0].x == 0f && points[0].y == 0f && points[0].pointerId == 0) {
                    changeShake(255)
                    Log.e("PlayActivity", "pointsCallback points  = 0")
                } else {
                    changeShake(points.size)
                    Log.e("PlayActivity", "pointsCallback ${points[0].x} ${points[0].y} ${points[0].pointerId} ${points.size}")
                }
            }
        }

        /**
         * Stops the timer, countTimer and both repeating patterns, then sends 0. Unlike stopReplay
         * it does not finish the activity, so each caller schedules finish itself.
         */
        fun stopPlay() {
            controlEnalbed = false
            findViewById<ImageView>(R.id.closeBtn).isClickable = false
            findViewById<DoodleView>(R.id.doodleView).setPointsCallback(null)
            mHandler.removeCallbacks(runnable)
            countTimer.cancel()
            mode2Handler.removeCallbacks(mode2Runnable)
            mode3Handler.removeCallbacks(mode3Runnable)
            changeShake(0)
        }
        //</editor-fold>

        //<editor-fold desc="activity control">
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Android requires requestWindowFeature to be called before content is added, so it
            // must stay ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            setContentView(R.layout.activity_play)
            // width and height are taken from the full-screen display metrics before any other
            // setup uses them.
            width = metrics.widthPixels
            height = metrics.heightPixels
            findViewById<ImageView>(R.id.closeBtn).setImageResource(R.mipmap.icon_close)

            // Replay is used only when the intent asks for it and EncodedPlayData holds data;
            // otherwise the session records live, even if replay was requested.
            if (intent.getBooleanExtra(IntentAction.NAME.REPLAY, false)) {
                val data = EncodedPlayData.getInstance().data
                if (data != null) {
                    encodedPlayRecord = data
                    replay = true
                }
            }
            // The device name decides which status panels are shown. Only the
            // PES322/PET322/PET822/PTVEA2602 group shows the in/out counter, though
            // onBarometerUpdate still updates it for every device. The first three groups also set
            // the glow image, and unknown names show temperature and pressure.
            when (bleDeviceName) {
                "PBS321", "PBT321", "PBT821", "PTBJA2601" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.shine).setBackgroundResource(R.mipmap.papa_jb1)
                }
                "PBS322", "PBT322", "PBT822", "PTBJA2602" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.shine).setBackgroundResource(R.mipmap.papa_jb1)
                }
                "PBS323", "PBT323", "PBT823", "PTBJA2603" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.shine).setBackgroundResource(R.mipmap.papa_jb1)
                }
                "PCS321", "PCT321", "PCT821", "PGS321", "PGT321", "PGT821", "PHS321", "PHT321", "PHT821", "PIS321",
                "PIT321", "PIT821", "PTVCA2601" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.GONE
                    findViewById<View>(R.id.pressureView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.GONE
                }
                "PCS322", "PCT322", "PCT822", "PTVCA2602" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.GONE
                    findViewById<View>(R.id.pressureView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.GONE
                }
                "PCS323", "PCT323", "PCT823", "PTVCA2603" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.GONE
                    findViewById<View>(R.id.pressureView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.GONE
                }
                "PES321", "PET321", "PET821", "PTVEA2601" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                }
                "PES322", "PET322", "PET822", "PTVEA2602" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                }
                "PES323", "PET323", "PET823", "PTVEA2603" -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.GONE
                    findViewById<View>(R.id.pressureView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.GONE
                }
                else -> {
                    findViewById<View>(R.id.inOutView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.inOutLayout).visibility = View.GONE
                    findViewById<View>(R.id.tempView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tempLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.pressureView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.pressureLayout).visibility = View.VISIBLE
                }
            }
            // Requires bleDeviceName to be non-null at this point; otherwise !! throws.
            findViewById<DoodleView>(R.id.doodleView).initBackgroud(bleDeviceName!!)
            ImageLoadUtils.displayHead(this, findViewById<CircularImage>(R.id.myAvatarView), getLocalUserInfoField("img_top"))
            findViewById<TextView>(R.id.myNameView).text = SPHelper.getInstance().getStringValue("nickname")

            // Hides the container and shows the doodle area with its top bar and status bar for
            // both live and replay sessions.
            findViewById<ConstraintLayout>(R.id.container).visibility = View.GONE
            findViewById<DoodleView>(R.id.doodleView).visibility = View.VISIBLE
            findViewById<View>(R.id.topbar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.statusBar).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.shine).visibility = View.VISIBLE
            // Keeps the glow hidden until the first barometer update runs startAnimation.
            findViewById<ImageView>(R.id.shine).alpha = 0f

            // The dialog stays up until onBleConnected hides it.
            showProgressDialog(true)

            // The order of these adds fixes each button's index into the off/on image arrays and
            // into clickModeBtn's when branches.
            papaModeBtns.add(findViewById<View>(R.id.papaDabBtn) as TextView)
            papaModeBtns.add(findViewById<View>(R.id.papaRubBtn) as TextView)
            papaModeBtns.add(findViewById<View>(R.id.papaMassageBtn) as TextView)
            papaModeBtns.add(findViewById<View>(R.id.papaProvokeBtn) as TextView)
            for (i in papaModeBtns.indices) {
                // Each listener passes its own position, so tapping the third button calls
                // clickModeBtn(2).
                val index = i
                papaModeBtns[i].setOnClickListener { clickModeBtn(index) }
            }
        }

        /**
         * The back key is consumed, so the session can only be left through the close button,
         * whose handlers stop the device first.
         */
        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // do nothing
                return true
            }
            return super.onKeyDown(keyCode, event)
        }

        override fun onBleWritingChar(c: BluetoothGattCharacteristic) {
        }

        override fun onMQTTConnect(isOk: Boolean) {

        }


        override fun onResume() {
            // isBusyTogether is stored as true while the activity is in the foreground and as
            // false once it pauses.
            SPHelper.getInstance().putBooleanValue("isBusyTogether", true)
            super.onResume()
        }

        override fun onPause() {
            SPHelper.getInstance().putBooleanValue("isBusyTogether", false)
            super.onPause()
        }
        //</editor-fold>

}
