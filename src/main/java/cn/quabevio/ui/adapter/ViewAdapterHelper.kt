package cn.quabevio.ui.adapter

import android.view.View
import cn.quabevio.utils.extra.findViewOften

/**
 * Finds a row's child view by id, caching the lookups in the row's tag (see findViewOften).
 */
object ViewAdapterHelper {
    /**
     * view must not be null; the !! throws a NullPointerException if it is.
     */
    inline fun <reified T : View> get(view: View?, id: Int): T = view!!.findViewOften(id)
}

inline fun <reified T : View> View.getViewByID(id: Int): T = findViewOften(id)
