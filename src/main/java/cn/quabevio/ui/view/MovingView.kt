/*
 * A horizontal strip of four children whose widths are recomputed on every centerX change, drawing
 * a screen-wide band that slides across it: blank space, a red part left of x = split, a gray
 * remainder, blank space. The setter wraps the band back to the right after it leaves, and setView
 * reports through toggleCallback when either band edge passes split.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.quabevio.R
import cn.quabevio.application.Constants
import cn.quabevio.interface_.TheCallback

class MovingView(context: Context) : LinearLayout(context) {

    var lView: View? = null
    var redView: View? = null
    var grayView: View? = null
    var rView: View? = null

    var split: Int = 0
    var h: Int = 0
    var w: Int = 0
    /**
     * Read once at construction; all widths assume the strip spans this many pixels.
     */
    var screenW: Int = Constants.screenWidth

    var toggleCallback: TheCallback<Boolean>? = null

    var startCenterX: Int = screenW + screenW / 2
    /**
     * The initializer sets the field directly, skipping the setter, so setView first runs on the
     * first later assignment.
     */
    var centerX: Int = startCenterX
        set(value) {
            field = value
            // wrap around once the view has scrolled fully past the left edge
            if (value < -screenW / 2) {
                // e.g. screenW 1080: -546 becomes 1614, just short of startCenterX.
                field = value + screenW * 2
            }
            setView()
        }

    init {
        this.lView = View(context)
        this.redView = View(context)
        this.grayView = View(context)
        this.rView = View(context)

        this.redView!!.setBackgroundColor(ContextCompat.getColor(context, R.color.homeRed))
        this.grayView!!.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))

        this.addView(lView)
        this.addView(redView)
        this.addView(grayView)
        this.addView(rView)
    }


    fun setView() {

        // Left and right edges of the band in strip pixels.
        val leftW = centerX - screenW / 2
        val rightW = leftW + screenW

        val leftWidth = if (leftW > 0) leftW else 0
        var rightWidth = if (rightW < screenW) screenW - rightW else 0
        var redWidth = 0
        var grayWidth = 0

        // e.g. screenW 1080, split 276, leftW 60 gives red 216 and gray 1080-60-216 = 804; the
        // last branch's screenW + leftW equals rightW.
        if (leftW > split) {
            redWidth = 0
        } else if (leftW > 0) {
            redWidth = split - leftW
        } else if (rightW > split) {
            redWidth = split
        } else {
            redWidth = screenW + leftW
        }

        // centerX moves in 6 px steps and may never hit split exactly, so a window of six values
        // around split is used, which each pass hits exactly once.
        if (leftW - split in -3..2) {
            toggleCallback?.execute(true)
        }

        if (rightW - split in -3..2) {
            toggleCallback?.execute(false)
        }

        // When rightW is at most split, red equals rightW and rightWidth is screenW - rightW, so
        // gray is 0.
        grayWidth = screenW - leftWidth - rightWidth - redWidth

        lView?.layoutParams = LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        redView?.layoutParams = LinearLayout.LayoutParams(redWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        grayView?.layoutParams = LinearLayout.LayoutParams(grayWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        rView?.layoutParams = LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT)
    }
}
