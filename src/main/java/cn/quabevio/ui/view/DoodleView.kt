/*
 * Draws touch input as green circles that shrink and fade over one second, on a transparent
 * surface above a background drawable, and passes the touches on. Each touch event builds a fresh
 * batch of Points. The batch goes straight to pointsCallback and also into an Rx stream sampled
 * every 39 ms. Sampled batches land in pointArrays on the main thread, and a 20 ms handler loop
 * redraws them while the surface exists. A one-second check sends stopPoints once touch events
 * cease, and while recording, two timers copy the latest coordinates and finger count into lists
 * that generateControls packs into hex text.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.application.Constants

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class DoodleView : SurfaceView, SurfaceHolder.Callback {

    val drawHandler = Handler()
    private val fingerUpHandler = Handler()
    private val clearListHandler = Handler()
    private var bgBitmap: Bitmap? = null
    private var bgDrawable: Drawable? = null
    private var subscriber: Subscriber<in List<Point>>? = null
    private var sampling: Subscription? = null
    val samplingDuration: Long = 39
    var pointsCallback: PointsCallback? = null

    var isReplayMode = false
    var touchable = false
    @JvmName("pointsCallbackTo") fun setPointsCallback(callback: PointsCallback?) { pointsCallback = callback }
    @JvmName("replayModeTo") fun setReplayMode(replayMode: Boolean) { isReplayMode = replayMode }
    @JvmName("touchableTo") fun setTouchable(touchable: Boolean) { this.touchable = touchable }


    /**
     * Posts the finger check to run at once; the runnable then reposts itself each second for as
     * long as touch events keep arriving.
     */
    fun startCheckFingerToStopMotoTask() {
        checkFingerToStopMoto.post(checkFingerToStopMotoRunnalbe)
    }

    fun stopCheckFingerToStopMotoTask() {
        checkFingerToStopMoto.removeCallbacks(checkFingerToStopMotoRunnalbe)
    }

    fun drawPoints() {
        var canvas = holder.lockCanvas()
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            bgDrawable?.draw(canvas)
            // A point of value 0 is at least one second old and draws with zero radius and alpha;
            // the loop stops after the first such batch, so batches listed before it are not drawn
            // at all.
            for (pointArray in pointArrays.asReversed()) {
                var hasOpaque = false
                for (point in pointArray) {
                    if (0f == point.value) {
                        hasOpaque = true
                    }
                    point.draw(canvas)
                }
                if (hasOpaque) {
                    break
                }

            }
        } finally {
            // Unlocked even when drawing throws, so the next frame can lock the canvas again.
            holder.unlockCanvasAndPost(canvas)
        }

    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Touch batches pass through sample(), so at most the latest batch in each 39 ms window
     * reaches addPointArray, on the main thread, where the draw loop walks pointArrays.
     */
    init {
        //每次取samplingDuration的最后一个点来画
        sampling = Observable.create(object : Observable.OnSubscribe<List<Point>> {
            // Runs when the chain subscribes, on a computation thread because of subscribeOn, and
            // keeps the raw subscriber so onTouchEvent can push batches with onNext; until then
            // subscriber is null and the ?. calls drop those batches.
            override fun call(subscribe: Subscriber<in List<Point>>?) {
                subscriber = subscribe
            }

        }).sample(samplingDuration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<List<Point>> {
                    override fun call(pointArray: List<Point>?) {
                        if (pointArray != null) {
                            addPointArray(pointArray)
                        }
                    }
                })

        init()
    }

    private fun init() {

        holder.addCallback(this)
        holder.setFormat(PixelFormat.TRANSPARENT)
    }

    /**
     * A touch sample stamped with its creation time, whose value falls linearly from 1 to 0 over
     * its first second.
     */
    class Point(var x: Float, var y: Float, var pointerId: Int = 0, private var timeAdded: Long = System.currentTimeMillis()) {
        private val maxSize = 40
        val value: Float
            get() {
                // Example: a point 250 ms old gives 1 - 0.25 = 0.75; from 1000 ms on the value
                // stays 0.
                var diff = (System.currentTimeMillis() - timeAdded) / 1000.0f
                return if (diff >= 1f) 0f else 1f - diff

            }

        /**
         * Value is read once so radius and alpha match; at 0.75 the circle has radius 40 × 0.75 =
         * 30 and alpha 191, and strokeWidth only carries the radius, since the default fill style
         * draws a solid circle.
         */
        fun draw(canvas: Canvas) {
            var strokingPaint = Paint()
            var value = value
            strokingPaint.strokeWidth = maxSize * value
            strokingPaint.color = Color.GREEN
            strokingPaint.alpha = (255 * value).toInt()
            canvas.drawCircle(x, y, strokingPaint.strokeWidth, strokingPaint)
        }

    }

    class MQTTPoint(var x: String, var y: String, var i: String = "0")

    /**
     * Receives each raw touch batch, an empty batch when fingers lift, stopPoints from the finger
     * check, and in replay mode each sampled batch.
     */
    interface PointsCallback {
        fun execute(points: List<Point>)

    }

    fun getBgBitmap(): Bitmap? {
        return bgBitmap
    }

    fun setBgBitmap(bgBitmap: Bitmap?) {
        this.bgBitmap = bgBitmap
    }

    fun getBgDrawable(): Drawable? {

        return bgDrawable
    }

    fun setBgDrawable(bgDrawable: Drawable?) {
        this.bgDrawable = bgDrawable
    }

    /**
     * One frame with only the background, drawn when the surface appears and before the loop
     * starts.
     */
    private fun draw() {
        var canvas = holder.lockCanvas()
        drawOnSurface(canvas)
        holder.unlockCanvasAndPost(canvas)
    }

    private fun drawOnSurface(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        bgDrawable?.draw(canvas)

    }


    /**
     * Truncated coordinates of the latest batch, or the shared emptyPoints when no finger is down;
     * the 10 ms recording timer copies this reference.
     */
    var currentPoints: List<IntArray> = emptyPoints
    /**
     * Finger count of the latest batch capped at 3, read by the 100 ms recording timer.
     */
    var currentControl: Byte = 0
    var recording: Boolean = false
    val recordPoints: MutableList<List<IntArray>> = ArrayList()
    val recordControls: MutableList<Byte> = ArrayList()
    val pointArrays: MutableList<List<Point>> = ArrayList()
    private val pushCurrentPointsHandler: Handler = Handler()
    /**
     * Reposts itself every 10 ms until toggleRecord(false) removes it, so recordPoints gains about
     * a hundred entries per second, several of which may be the same emptyPoints list.
     */
    private val pushCurrentPointsRunnable = object : Runnable {
        override fun run() {
            if (recording) {
                recordPoints.add(currentPoints)
            }
            pushCurrentPointsHandler.postDelayed(this, 10)
        }
    }
    private val pushCurrentControlHandler: Handler = Handler()
    /**
     * Same pattern every 100 ms, giving about ten control values per second for generateControls.
     */
    private val pushCurrentControlRunnable = object : Runnable {
        override fun run() {
            if (recording) {
                recordControls.add(currentControl)
            }
            pushCurrentControlHandler.postDelayed(this, 100)
        }
    }

    /**
     * The empty lock and post pair pushes one blank frame; then the background is drawn and the 20
     * ms draw loop starts.
     */
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {

        var canvas = holder.lockCanvas()
        holder.unlockCanvasAndPost(canvas)
        draw()
        drawHandler.post(drawRunnable)
        Log.e("DooleView", "surfaceCreated")
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.e("DooleView", "surfaceChanged")
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        Log.e("DooleView", "surfaceDestroyed")
        drawHandler.removeCallbacks(drawRunnable)
        checkFingerToStopMoto.removeCallbacks(checkFingerToStopMotoRunnalbe)
        // The next touch starts the finger check again.
        isCheckFingerStarted = false
    }

    /**
     * The sampling timer and the recording timers stop with the view.
     */
    override fun onDetachedFromWindow() {
        sampling?.unsubscribe()
        toggleRecord(false)
        super.onDetachedFromWindow()
    }


    /**
     * 1秒后检测手指是否没有接触了
     */
    private val checkFingerToStopMoto = Handler()
    /**
     * Each run consumes isTouchedFlag: if a touch event set it since the last run, the flag is
     * cleared and the check runs again in one second; if not, pointsCallback gets stopPoints and
     * the check ends until a touch restarts it. The stop therefore comes one to two seconds after
     * the last touch event.
     */
    private val checkFingerToStopMotoRunnalbe = object : Runnable {
        override fun run() {
            if (!isTouchedFlag) {
                //没有接触了
                pointsCallback?.execute(stopPoints)
                isCheckFingerStarted = false
                checkFingerToStopMoto.removeCallbacks(this)
                Log.e("DooleView", "检测到没有触摸了，停止马达")
            }
            if (isTouchedFlag) {
                isTouchedFlag = false
                checkFingerToStopMoto.postDelayed(this, 1000)
            }

        }
    }
    private var isCheckFingerStarted = false
    private var isTouchedFlag = false

    //touch event starts
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch off, the finger check is stopped, so the next touch after enabling starts
        // it again.
        if (!touchable) {
            stopCheckFingerToStopMotoTask()
            isCheckFingerStarted = false
            return super.onTouchEvent(event)
        }
        // actionIndex names the pointer that changed; only ACTION_DOWN below uses it.
        val action = event.actionMasked
        val pointerIndex = event.actionIndex

        val x = event.x
        val y = event.y
        var drawing = true
        // A new list per event, because pointArrays and the callback keep the reference; reusing
        // one list would change batches already stored.
        var currentPointArray: MutableList<Point> = mutableListOf()


        if (!isCheckFingerStarted) {
            startCheckFingerToStopMotoTask()
            isCheckFingerStarted = true
        }
        // Marks activity for the finger check, which clears the flag on each run.
        isTouchedFlag = true

        when (action) {
            // A fresh press cancels a pending clear, so the layers of the previous gesture stay
            // until they are cleared later.
            MotionEvent.ACTION_DOWN -> {
                clearListHandler.removeCallbacks(clearListRunnable)
                currentPointArray.add(Point(x, y, event.getPointerId(pointerIndex)))
                subscriber?.onNext(currentPointArray)
                updateCurrentPoints(currentPointArray)
                pointsCallback?.execute(currentPointArray)
                Log.e("DooleView", "Down：" + currentPointArray.size)
            }
            // Every pointer is reported except those whose id is above 2; ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP fall to the else branch and add nothing.
            MotionEvent.ACTION_MOVE -> {
                val pointerCount = event.pointerCount

                for (index in 0 until pointerCount) {
                    val id = event.getPointerId(index)
                    if (id > 2) {
                        continue
                    }
                    // These shadow the outer x and y, so each point takes its own pointer's
                    // position rather than the first pointer's.
                    val x = event.getX(index)
                    val y = event.getY(index)
                    currentPointArray.add(Point(x, y, id))
                }
                subscriber?.onNext(currentPointArray)
                updateCurrentPoints(currentPointArray)
                pointsCallback?.execute(currentPointArray)
                Log.e("DooleView", "Move：" + currentPointArray.size)

            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                clearListHandler.removeCallbacks(clearListRunnable)
                // The drawn layers are dropped once their points have faded, unless a new touch
                // comes first.
                clearListHandler.postDelayed(clearListRunnable, 1000)
                currentPointArray.clear()
                // The empty batch still reaches all three sinks: the drawing gets an empty layer,
                // currentPoints becomes emptyPoints with control 0, and the callback sees that no
                // finger is down.
                subscriber?.onNext(currentPointArray)
                updateCurrentPoints(currentPointArray)
                pointsCallback?.execute(currentPointArray)
                Log.e("DooleView", "UP or Cancel：" + currentPointArray.size)
            }
            else -> return super.onTouchEvent(event)
        }


        // Returning true for handled actions keeps the rest of the gesture coming to this view.
        return drawing
    }

    /**
     * Example: two points at (10.7, 5.2) and (3.9, 8.0) give [[10, 5], [3, 8]] and control 2;
     * sizes above 3 also map to 3, and an empty batch uses the shared emptyPoints.
     */
    private fun updateCurrentPoints(pointArray: List<DoodleView.Point>) {
        if (pointArray.size == 0) {
            currentPoints = emptyPoints
        } else {
            val points: MutableList<IntArray> = ArrayList()
            for (point in pointArray) {
                points.add(intArrayOf(point.x.toInt(), point.y.toInt()))
            }
            currentPoints = points
        }
        currentControl = when (pointArray.size) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 3
        }.toByte()
    }

    private val fingerUpRunnable = Runnable { pointsCallback?.execute(mutableListOf()) }

    private val clearListRunnable = Runnable { pointArrays.clear() }
    /**
     * Reposts before drawing, so an exception in drawPoints is only logged and does not stop the
     * loop of about 50 frames per second.
     */
    private val drawRunnable = object : Runnable {
        override fun run() {
            drawHandler.postDelayed(this, 20)
            try {
                drawPoints()
            } catch (e: Exception) {
                Log.e("DoodleView:drawPoints", e.localizedMessage ?: e.toString())
            }
        }
    }


    /**
     * Packs each pair of control values, each 0 to 3, into one hex digit as first × 4 + second.
     * Example: [2, 1, 3] is padded to [2, 1, 3, 0], giving 2×4+1 = 9 and 3×4+0 = 12, so the result
     * is "9c". The padding zero is appended to recordControls itself and stays there.
     */
    fun generateControls(): String {
        if (1 == recordControls.size % 2) {
            recordControls.add(0.toByte())
        }
        var sb = StringBuilder()
        // 每两个控制值合并成一个十六进制字符
        for (i in recordControls.indices step 2) {
            var combined = (recordControls[i].toInt().shl(2) + recordControls[i + 1].toInt())
            sb.append(Integer.toString(combined, 16))
        }
        return sb.toString()
    }

    /**
     * Acts only on a real change, so repeated true calls never post the timers twice; the recorded
     * lists are not cleared here and keep growing across sessions.
     */
    fun toggleRecord(toggle: Boolean) {
        if (toggle && !recording) {
            recording = true
            pushCurrentPointsHandler.post(pushCurrentPointsRunnable)
            pushCurrentControlHandler.post(pushCurrentControlRunnable)
        } else if (!toggle && recording) {
            recording = false
            pushCurrentPointsHandler.removeCallbacks(pushCurrentPointsRunnable)
            pushCurrentControlHandler.removeCallbacks(pushCurrentControlRunnable)
        }
    }

    /**
     * Maps a device name to a pair of mipmap ids. The first is decoded into bgBitmap; the second
     * becomes the drawable painted behind the points, sized to the screen size in Constants. Names
     * not listed fall back to play_bg for both.
     */
    fun initBackgroud(deviceName: String) {
        var bgNum = when (deviceName) {
            "PCS321", "PCT321", "PCT821" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)
            "PCS322", "PCT322", "PCT822" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_yellow)
            "PCS323", "PCT323", "PCT823" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_pink)

            "PES321", "PET321", "PET821" -> Pair(R.mipmap.play_bg_yellow, R.mipmap.play_bg_yellow)
            "PES322", "PET322", "PET822" -> Pair(R.mipmap.play_bg_pink, R.mipmap.play_bg_pink)
            "PES323", "PET323", "PET823" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)

            "PIS321", "PIT321", "PIT821" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)

            "PGS321", "PGT321", "PGT821" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)
            "PHS321", "PHT321", "PHT821" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)
            "PTVCA2601" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)
            "PTVCA2602" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_yellow)
            "PTVCA2603" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_pink)

            "PTVEA2601" -> Pair(R.mipmap.play_bg_yellow, R.mipmap.play_bg_yellow)
            "PTVEA2602" -> Pair(R.mipmap.play_bg_pink, R.mipmap.play_bg_pink)
            "PTVEA2603" -> Pair(R.mipmap.play_bg_green, R.mipmap.play_bg_green)

            else -> Pair(R.mipmap.play_bg, R.mipmap.play_bg)
        }

        bgBitmap = BitmapFactory.decodeResource(context.resources, bgNum.first)
        bgDrawable = ContextCompat.getDrawable(context, bgNum.second)
        bgDrawable?.setBounds(0, 0, Constants.screenWidth, Constants.screenHeight)
    }

    /**
     * Batches are appended until clearListRunnable, posted when the fingers lift, empties
     * pointArrays.
     */
    fun addPointArray(pointArray: List<DoodleView.Point>) {
        pointArrays.add(pointArray)
        // Touch batches already reach pointsCallback in onTouchEvent, so the callback is called
        // here only in replay mode.
        if(isReplayMode) {
            pointsCallback?.execute(pointArray)
        }
        // This sets currentPoints again, so while recording it follows the sampled batch once that
        // batch arrives.
        updateCurrentPoints(pointArray)
    }

    companion object {
        /**
         * Shared values: emptyPoints is what currentPoints holds when no finger is down, and
         * stopPoints is the batch sent when the finger check finds touches have stopped.
         */
        val emptyPoints: List<IntArray> = mutableListOf(intArrayOf(-43, -43))
        val stopPoints: List<Point> = mutableListOf(Point(0f, 0f))
    }

}
