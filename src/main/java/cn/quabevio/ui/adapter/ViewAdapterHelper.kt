package cn.quabevio.ui.adapter

import android.util.SparseArray
import android.view.View

/**
 * Finds a row's child view by id, caching the lookups in the row's tag (when the tag is free).
 */
object ViewAdapterHelper {
    @Suppress("UNCHECKED_CAST")
    fun <T : View> get(view: View?, id: Int): T {
        val row = view!!
        if (row.tag == null) row.tag = SparseArray<View>()
        val cache = row.tag as? SparseArray<View> ?: return row.findViewById<View>(id) as T
        return (cache.get(id) ?: row.findViewById<View>(id).also { cache.put(id, it) }) as T
    }
}

fun <T : View> View.getViewByID(id: Int): T = ViewAdapterHelper.get(this, id)
