package cn.quabevio.base

import android.view.View

/**
 * Row click listener of BaseRecyclerAdapter, given the clicked view, its position and its item.
 */
interface OnItemClickListener<T> {
    fun onItemClick(view: View, position: Int, item: T)
}
