package cn.quabevio.utils.extra

import android.content.Context

object LayoutResizer {
    /**
     * dp to whole pixels for the context's screen density, rounded.
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
