/*
 * Stacks two MovingViews vertically and animates them with a self-reposting Handler loop: each
 * tick viewA's centerX drops by movingLength px, and viewB starts following once viewA's center
 * passes half the screen width. start and stop post and remove the loop, with isHanlerStarted
 * keeping a second one from being posted.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.LinearLayout
import cn.quabevio.application.Constants
import cn.quabevio.utils.extra.LayoutResizer

class MovingViewGroup : LinearLayout {

    var viewA: MovingView? = null
    var viewB: MovingView? = null

    /**
     * Never reset by stop, so a restart keeps moving viewB.
     */
    var bStarted = false
    var split: Int = 0

    var movingLength: Int = 6
    var movingUpdateDuration: Long = 3

    /**
     * Handler() binds to the Looper of the thread that constructs the view.
     */
    var movingHandler = Handler()
    var isHanlerStarted = false
    var movingRunnable = object : Runnable {
        override fun run() {
            // Reposting first keeps the loop going on each tick until stop removes it.
            movingHandler.postDelayed(this, movingUpdateDuration)
            val v = viewA!!
            val v2 = viewB!!
            v.visibility = LinearLayout.VISIBLE
            v.centerX = v.centerX - movingLength
            if (bStarted) {
                v2.visibility = LinearLayout.VISIBLE
                v2.centerX = v2.centerX - movingLength
            } else if (v.centerX < Constants.screenWidth / 2) {
                bStarted = true
            }
        }
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun init(context: Context) {

        split = LayoutResizer.dip2px(context, 92f)

        this.orientation = LinearLayout.VERTICAL
        this.viewA = MovingView(context)
        this.viewB = MovingView(context)
        this.viewA?.split = split
        this.viewB?.split = split

        val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutResizer.dip2px(context, 50f))
        // Margins are raw pixels while height is 50 dp; both views share this params object.
        param.setMargins(0, 20, 0, 20)

        this.viewA?.layoutParams = param
        this.viewB?.layoutParams = param

        this.viewA?.visibility = LinearLayout.INVISIBLE
        this.viewB?.visibility = LinearLayout.INVISIBLE

        this.addView(viewA)
        this.addView(viewB)
    }


    fun start() {
        if (!isHanlerStarted) {
            movingHandler.post(movingRunnable)
            isHanlerStarted = true
        }
    }


    fun stop() {
        if (isHanlerStarted) {
            movingHandler.removeCallbacks(movingRunnable)
            isHanlerStarted = false
        }
    }
}
