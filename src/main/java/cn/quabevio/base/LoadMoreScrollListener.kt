package cn.quabevio.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView scroll listener for OnLoadMoreListener: reports the first completely visible
 * position on every scroll and asks for more once the last row is shown while scrolling down.
 */
abstract class LoadMoreScrollListener : RecyclerView.OnScrollListener(), OnLoadMoreListener {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        onScrolled(layoutManager.findFirstCompletelyVisibleItemPosition())
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
            onLoadMore()
        }
    }
}
