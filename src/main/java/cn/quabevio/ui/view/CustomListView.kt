/*
 * Adds pull-to-refresh and a load-more spinner to a ListView. The header is a centred spinner
 * hidden by a negative top padding of one header height. onTouchEvent tracks a drag that begins
 * while position 0 is visible and lowers the header by half the finger travel. On release it
 * either locks the header open and calls onRefresh, or hides it again. Drags are ignored while
 * refreshing, until onRefreshComplete hides the header. The footer spinner is shown or hidden by
 * setCanLoadMore and onNoLoadMore; the view itself starts no loading.
 */
package cn.quabevio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar

/**
 * ListView with a pull-down refresh header (list position 0, so data rows start at 1) and a
 * load-more footer spinner shown while more rows may come.
 */
class CustomListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.listViewStyle)
    : ListView(context, attrs, defStyleAttr) {

    interface OnRefreshListener {
        fun onRefresh()
    }

    /**
     * This is 48dp in pixels. The header spinner's size, the hidden offset and the footer height
     * all use it.
     */
    private val headerHeight = (48 * resources.displayMetrics.density).toInt()
    private val header = LinearLayout(context)
    private val footer = ProgressBar(context)
    private var refreshListener: OnRefreshListener? = null
    private var startY = -1f
    private var refreshing = false

    init {
        header.gravity = Gravity.CENTER
        header.addView(ProgressBar(context), LinearLayout.LayoutParams(headerHeight, headerHeight))
        header.setPadding(0, -headerHeight, 0, 0)
        // The header is added as non-selectable, so it takes list position 0, and
        // firstVisiblePosition == 0 means the header row is on screen.
        addHeaderView(header, null, false)
        footer.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight)
        addFooterView(footer, null, false)
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        footer.visibility = if (canLoadMore) View.VISIBLE else View.GONE
    }

    /** No more rows to load: the footer spinner goes away. */
    fun onNoLoadMore() {
        footer.visibility = View.GONE
    }

    fun onRefreshComplete() {
        refreshing = false
        header.setPadding(0, -headerHeight, 0, 0)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // A drag counts only from a down made while position 0 is visible. Otherwise startY
            // stays -1 until a move reaches the top.
            MotionEvent.ACTION_DOWN -> startY = if (firstVisiblePosition == 0) ev.y else -1f
            MotionEvent.ACTION_MOVE -> {
                if (startY < 0 && firstVisiblePosition == 0) startY = ev.y
                if (startY >= 0 && !refreshing) {
                    // The pull is half the finger travel, capped at two header heights. With a
                    // 48px header, 60px of travel gives 30, so the top padding is -18. 200px of
                    // travel gives 100, which is capped at 96, so the padding is 48.
                    val pull = ((ev.y - startY) / 2).toInt()
                    if (pull > 0) header.setPadding(0, Math.min(pull, headerHeight * 2) - headerHeight, 0, 0)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (startY >= 0 && !refreshing) {
                    // Padding at or above 0 means the header was pulled fully into view, which
                    // takes travel of at least two header heights, and this starts a refresh.
                    // Shorter pulls snap back hidden.
                    if (header.paddingTop >= 0) {
                        refreshing = true
                        header.setPadding(0, 0, 0, 0)
                        refreshListener?.onRefresh()
                    } else {
                        header.setPadding(0, -headerHeight, 0, 0)
                    }
                }
                startY = -1f
            }
        }
        // The event is always passed on, so the list still scrolls under the pull.
        return super.onTouchEvent(ev)
    }
}
