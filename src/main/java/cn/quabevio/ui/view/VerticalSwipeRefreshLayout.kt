/*
 * Keeps pull-to-refresh from taking gestures that move mostly sideways. The x position from each
 * touch-down is compared with the x position of later moves. Once the horizontal drift grows too
 * large, the gesture is left to the child views.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class VerticalSwipeRefreshLayout(context: Context, attrs: AttributeSet) :
    SwipeRefreshLayout(context, attrs) {

    /**
     * 判断是否触发下拉的system触摸距离
     */
    private val mTouchSlop: Int

    init {
        val configuration = ViewConfiguration.get(context)
        // System touch distance
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Only x is recorded, so vertical distance plays no part in this check.
            MotionEvent.ACTION_DOWN -> mPrevX = ev.x

            MotionEvent.ACTION_MOVE -> {
                val eventX = ev.x
                val xDiff = Math.abs(eventX - mPrevX)
                // Example: with a slop of 16 px, a drift above 76 px makes this event go to the
                // child without the refresh layout seeing it.
                if (xDiff > mTouchSlop+60) {
                    return false
                }

            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    private var mPrevX: Float = 0f
}
