/*
 * A ViewPager whose swipe handling can be switched off with setScanScroll, and which reapplies its
 * page transformer after each scroll using its own position formula. setPageTransformer records
 * the transformer so onPageScrolled can call it for every non-decor child.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {

    private var mPageTransformer: ViewPager.PageTransformer? = null

    /**
     * 手势滑动开关
     */
    private var isCanScroll = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setScanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When disabled, returns false without calling super, so touches go on to children and
        // pages never drag.
        return isCanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isCanScroll && super.onTouchEvent(ev)
    }

    override fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer?) {

        mPageTransformer = transformer
        super.setPageTransformer(reverseDrawingOrder, transformer)

    }

    /**
     * Runs after super's own transform pass, so the positions set here are the ones that stick.
     */
    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        super.onPageScrolled(position, offset, offsetPixels)
        if (mPageTransformer != null) {
            val scrollX = scrollX
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val lp = child.layoutParams as ViewPager.LayoutParams

                Log.d("pageScrolled", "left:" + child.left + ",scrollX:" + scrollX + ",Width:" + clientWidth)
                // Half the screen width not covered by content; e.g. screen 1080 and clientWidth
                // 800 give 140, so left 1000 with scrollX 200 yields (1000-140-200)/800 = 0.825.
                val padding = (resources.displayMetrics.widthPixels - clientWidth) / 2
                if (!lp.isDecor) {
                    val transformPos = (child.left - padding - scrollX).toFloat() / clientWidth
                    mPageTransformer!!.transformPage(child, transformPos)
                }
            }
        }
    }

    private val clientWidth: Int
        get() = measuredWidth - paddingLeft - paddingRight
}
