/*
 * Binds a list of Recording rows to a list view, one item per record. getView reuses or inflates
 * the row and caches its child views in a SparseArray kept as the row's tag. It then fills them
 * from the record at that position: game icon, formatted time, duration in minutes, nickname, plus
 * a chart animation.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.entity.Recording
import cn.quabevio.ui.view.ChartView
import cn.quabevio.utils.extra.getBeforeTimeTwo
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.extra.ImageLoadUtils

import java.util.ArrayList

/**
 * 我的玩具记录列表
 */
class ToyRecordAdapter(context: Context, listDatas: ArrayList<Recording>) : BaseAdapter() {
    /**
     * getCount and getItem read this live, so after changing or replacing it the caller must call
     * notifyDataSetChanged before the list redraws.
     */
    var listDatas: ArrayList<Recording> = listDatas
    /**
     * Nullable even though the constructor fills it; getView dereferences it with !! and throws if
     * it has been set to null.
     */
    internal var context: Context? = context

    override fun getItem(position: Int): Recording {
        return listDatas[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is only the position, so ids shift when rows are inserted or removed.
        return position.toLong()
    }

    override fun getCount(): Int {
        return listDatas.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val bean = getItem(position)
        // With a null root, the layout_* attributes on the item layout's root are not resolved
        // against the parent.
        val view = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.list_item_my_toy_record,
            null
        )

        // 子控件缓存在 view 的 tag 中（SparseArray）
        val views = view.tag as? SparseArray<View> ?: SparseArray<View>()
        // A recycled row brings its cache back, so each child is found with findViewById only on
        // the first bind of that row view, and later binds read the cached views.
        view.tag = views

        if (views.get(R.id.gameIconImageView) == null) {
            views.put(
                R.id.gameIconImageView,
                view.findViewById<View>(R.id.gameIconImageView)
            )
        }
        val gameIconImageView = views.get(R.id.gameIconImageView) as ImageView

        if (views.get(R.id.recordTimeTextView) == null) {
            views.put(
                R.id.recordTimeTextView, view.findViewById<View>(R.id.recordTimeTextView)
            )
        }
        val recordTimeTextView = views.get(R.id.recordTimeTextView) as TextView

        if (views.get(R.id.recordDurationTextView) == null) {
            views.put(
                R.id.recordDurationTextView,
                view.findViewById<View>(R.id.recordDurationTextView)
            )
        }
        val recordDurationTextView = views.get(R.id.recordDurationTextView) as TextView

        if (views.get(R.id.usernameTextView) == null) {
            views.put(
                R.id.usernameTextView, view.findViewById<View>(R.id.usernameTextView)
            )
        }
        val usernameTextView = views.get(R.id.usernameTextView) as TextView

        if (views.get(R.id.chartView) == null) {
            views.put(R.id.chartView, view.findViewById<View>(R.id.chartView))
        }
        val chartView = views.get(R.id.chartView) as ChartView

        ImageLoadUtils.display(context!!, gameIconImageView, bean.img_top)

        recordTimeTextView.setText(
                (getBeforeTimeTwo(bean.add_time,"yyyy-MM-dd HH:mm:ss")+context!!.getString(R.string.common_285_txt)))
        recordDurationTextView.setText(timeUnitConversion(bean.duration)+"min")
        usernameTextView.setText(bean.nickname)

        // Every row gets the same constant; nothing from the record feeds the chart here.
        chartView.startAnimation(40f)

        return view
    }
}
