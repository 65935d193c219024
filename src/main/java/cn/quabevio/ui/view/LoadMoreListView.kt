/*
 * A ListView that appends an inflated footer and is its own scroll listener. When scrolling stops
 * with the last row in view, it sets a loading flag, shows the footer layout if isShow is true,
 * and calls the LoadMoreListener. The caller must then call loadCompleted or noMore, since no load
 * starts while the flag is set.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import cn.quabevio.R

class LoadMoreListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.listViewStyle)
    : ListView(context, attrs, defStyleAttr), AbsListView.OnScrollListener {

    private val footer: View

    val ll: LinearLayout

    val progress: ProgressBar

    val footerText: TextView

    /**
     * 滑动的时候最后一个可见view的索引
     */
    private var lastVisibleItem: Int = 0

    private var totalItems: Int = 0

    private var isLoading: Boolean = false

    private var loadMoreListener: LoadMoreListener? = null

    var isShow: Boolean = false

    interface LoadMoreListener {
        fun onLoad()
    }

    init {
        footer = LayoutInflater.from(context).inflate(R.layout.footer_view, null)
        ll = footer.findViewById(R.id.ll_footer)
        footerText = footer.findViewById(R.id.footer_tv)
        progress = footer.findViewById(R.id.footer_pb)
        // Only the inner layout is hidden; the footer row itself stays in the list.
        ll.visibility = View.GONE
        this.addFooterView(footer)
        // Another setOnScrollListener call would replace this one and stop load triggering.
        setOnScrollListener(this)
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (lastVisibleItem == totalItems && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The flag blocks repeat onLoad calls until loadCompleted or noMore clears it; it is set
            // before onLoad, which may clear it before returning.
            if (!isLoading) {
                isLoading = true
                //是否显示footview
                if (isShow) {
                    ll.visibility = View.VISIBLE
                }
                // With no listener the flag still stays set, so nothing fires again until
                // loadCompleted or noMore.
                if (loadMoreListener != null) {
                    loadMoreListener!!.onLoad()
                }
            }
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                          visibleItemCount: Int, totalItemCount: Int) {
        // One past the last visible index; e.g. first 10 with 5 visible gives 15, matching a total
        // of 15, which counts the footer row too.
        lastVisibleItem = firstVisibleItem + visibleItemCount
        totalItems = totalItemCount
    }

    fun loadCompleted() {
        isLoading = false
        ll.visibility = View.GONE
    }

    fun noMore() {
        // Unlike loadCompleted, leaves the footer layout as it is.
        isLoading = false
    }

    fun setInterface(loadMoreListener: LoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

}
