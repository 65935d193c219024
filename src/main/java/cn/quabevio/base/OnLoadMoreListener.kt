/*
 * Callbacks asking for more data and reporting the first visible position.
 */
package cn.quabevio.base

interface OnLoadMoreListener {
    fun onLoadMore()
    fun onScrolled(firstVisible: Int)
}
