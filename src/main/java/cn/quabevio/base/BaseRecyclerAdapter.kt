/*
 * Generic RecyclerView adapter over the list mDatas: subclasses build and bind content rows, while
 * the base class adds a load-more footer row and a no-data row. getItemCount decides how many
 * extra rows exist, getItemViewType tags them, and onCreateViewHolder inflates their layouts. Only
 * positions inside mDatas reach showViewHolder. The list mutators never call notify methods, so
 * the caller must notify the adapter after changing data.
 */
package cn.quabevio.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.quabevio.R
import java.util.LinkedList

/**
 * RecyclerView 封装 adapter
 */
abstract class BaseRecyclerAdapter<T>(mContext: Context, datas: MutableList<T>?) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Replaced in init by the constructor list when that is non-null, so the adapter then holds
     * the caller's list object itself.
     */
    protected var mDatas: MutableList<T> = LinkedList()

    var supportLoadMore = false
    private var showNoData = false

    @get:JvmName("datas") val datas: MutableList<T> get() = mDatas
    fun getDatas(): MutableList<T> {
        return mDatas
    }

    fun setShowNoData(showNoData: Boolean) {
        this.showNoData = showNoData
    }

    fun setNeedLoadMore(isLoadMore: Boolean) {
        supportLoadMore = isLoadMore
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        mOnItemClickListener = listener
    }

    /*
     *   load more
     */ fun addItemLast(datas: List<T>) {
        mDatas.addAll(datas)
    }

    fun addItemTop(datas: MutableList<T>) {
        // Replaces the whole list with the argument rather than prepending to it.
        mDatas = datas;
    }

    /*
     *   remove data by position
     */
    fun remove(position: Int) {
        // removeAt throws IndexOutOfBoundsException for a position outside the list.
        mDatas.removeAt(position)
    }

    fun removeAll() {
        mDatas.clear()
    }

    private val layoutInflater: LayoutInflater
    /**
     * Reading this before setOnItemClickListener throws UninitializedPropertyAccessException.
     */
    lateinit var mOnItemClickListener: OnItemClickListener<T>
    abstract fun otherItemViewType(position: Int): Int

    /*
     *  create item content  view
     */
    protected abstract fun createItemContentView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    protected abstract fun showViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Content types go to the subclass; a type other than these three, the footer or no-data
        // throws, so otherItemViewType must return one of these.
        if (viewType == TYPE_FEED_1ST || viewType == TYPE_HEADER || viewType == ITEM_CONTENT) {
            return createItemContentView(parent, viewType)
        } else if (viewType == TYPE_FOOTER) {
            val view: View = layoutInflater.inflate(R.layout.footer_view, parent, false)
            return FooterViewHolder(view)
        } else if (viewType == NO_DATA) {
            val view1: View = layoutInflater.inflate(R.layout.no_data, parent, false)
            return NoDataViewHolder(view1)
        }
        throw IllegalStateException("unknown item in onCreateViewHolder")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Footer and no-data rows sit at positions at or past the data size, so they are never
        // passed to showViewHolder.
        if (position >= mDatas.size) {
            return
        }
        showViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // Example with 3 items and load-more on: the count is 4, positions 0 to 2 take
        // otherItemViewType, and position 3 starts at 0 and becomes TYPE_FOOTER below. With
        // showNoData and empty data, position 0 becomes NO_DATA, and the footer check then fails
        // because the size is 0.
        var viewType = if (position < mDatas.size) otherItemViewType(position) else 0
        // Resets the type to 0 for negative or out-of-range positions; with load-more on, one
        // position past the count is still allowed.
        viewType = if (position >= 0 && (supportLoadMore || position <= this.itemCount - 1) && (!supportLoadMore || position <= this.itemCount)) viewType else 0
        viewType = if (showNoData && mDatas.size == 0) NO_DATA else viewType
        viewType = if (supportLoadMore && position + 1 == this.itemCount && mDatas.size > 0) {
            TYPE_FOOTER
        } else viewType
        return viewType

    }

    override fun getItemId(position: Int): Long {
        // The id follows the row position, not the item, so ids shift when items are inserted or
        // removed.
        return position.toLong()
    }

    /**
     * With showNoData and empty data the count is exactly 1, even when load-more is on, so only
     * the no-data row shows; without it, empty data has no rows (no footer either).
     */
    override fun getItemCount(): Int {
        if (showNoData && mDatas.size == 0) {
            return 1
        }
        // For example, 3 items with load-more give 4 rows, the last being the footer.
        return if (supportLoadMore && mDatas.size > 0) mDatas.size + 1 else mDatas.size
    }

    /* no data   view holder */
    protected class NoDataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var noData: TextView?

        init {
            // A layout without this id leaves the field null; a view of another type throws
            // ClassCastException.
            noData = view.findViewById<View>(R.id.no_data) as TextView?
        }
    }

    /*
     *  foot view holder
     */
    protected class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var loadMoreProgressBar: ProgressBar?
        var loadMoreStatusText: TextView?

        init {
            loadMoreProgressBar = view.findViewById<View>(R.id.footer_pb) as ProgressBar?
            loadMoreStatusText = view.findViewById<View>(R.id.footer_tv) as TextView?
        }
    }

    companion object {
        /**
         * The five types must stay distinct for onCreateViewHolder to route correctly; only
         * TYPE_FEED_1ST can be reassigned from outside.
         */
        var TYPE_HEADER = 1
            private set
        var TYPE_FEED_1ST = 2
        var ITEM_CONTENT = 3
            private set
        var TYPE_FOOTER = 4
            private set
        var NO_DATA = 5
            private set
    }

    init {
        // Runs after the mDatas initializer, so a null argument keeps the empty LinkedList.
        if (datas != null) {
            mDatas = datas
        }
        layoutInflater = LayoutInflater.from(mContext)
    }
}
