/*
 * Lists system notices. getView fills a recycled or new row with a fixed icon, relative time,
 * title and intro, then chooses a plain or cover-image layout by target_type. Taps on a row go to
 * the OnSystemViewClickListener set through setOnViewClick, carrying the notice's type, title and
 * target content.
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
import cn.quabevio.entity.SystemMessage
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.getBeforeTime
import cn.quabevio.utils.retrofit.http

class SystemNoticeAdapter(var context: Context, var mListData: ArrayList<SystemMessage>) : BaseAdapter(){
    /**
     * This is read when a row is tapped, not when it is bound, so a listener set later still gets
     * taps; while it is null, taps do nothing.
     */
    var mOnSystemViewClickListener: SystemNoticeAdapter.OnSystemViewClickListener? = null

    fun setOnViewClick(mOnSystemViewClickListener: OnSystemViewClickListener) {
        this.mOnSystemViewClickListener = mOnSystemViewClickListener
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        if (convertView == null) {
            // Inflating with a null parent means the root layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.system_item_layout_nor, null)!!
        }
        val img = convertView.findViewOften(R.id.img) as ImageView
        val addTime = convertView.findViewOften(R.id.addTime) as TextView
        val chatImage = convertView.findViewOften(R.id.chatImage) as ImageView
        val title_text = convertView.findViewOften(R.id.title_text) as TextView
        val contentTextView = convertView.findViewOften(R.id.contentTextView) as TextView
        val jump = convertView.findViewOften(R.id.jump) as TextView

        val itemData = mListData[position]

        img.setImageResource(R.mipmap.sysmessage)
        addTime.text = getBeforeTime(itemData.add_time)
        title_text.text = itemData.title
        contentTextView.text = itemData.intro
        // Type "1" hides the cover image and jump label. Any other type shows the cover loaded
        // from http plus "attms/" plus cover, so a cover of "a.png" loads http + "attms/a.png".
        if (("1" == itemData.target_type)) {

            chatImage.visibility = View.GONE
            jump.visibility = View.GONE

            // Each bind sets a new listener on the row, replacing the one from its previous item,
            // so a recycled row reports the notice it now shows.
            convertView.setOnClickListener { view -> mOnSystemViewClickListener?.onSystemViewClick(view,itemData.target_type, itemData.title, itemData.target_content) }

        } else {
            val cover = itemData.cover

            chatImage.visibility = View.VISIBLE

            ImageLoadUtils.displayRemote(context, chatImage, http+"attms/"+cover)

            jump.text = convertView.resources.getString(R.string.common_609_txt)

            jump.visibility = View.VISIBLE
            convertView.setOnClickListener { view -> mOnSystemViewClickListener?.onSystemViewClick(view,itemData.target_type, itemData.title, itemData.target_content) }
        }


        return convertView

    }

    /**
     * Returns Any, so callers must cast the result to SystemMessage.
     */
    override fun getItem(position: Int): Any = mListData[position]

    override fun getCount(): Int = mListData.size

    override fun getItemId(position: Int): Long = position.toLong()

    // Looks up a child view, caching it in a SparseArray kept as the view's tag
    private fun View.findViewOften(viewId: Int): View? {
        @Suppress("UNCHECKED_CAST")
        val viewHolder = tag as? SparseArray<View?> ?: SparseArray()
        tag = viewHolder
        var childView = viewHolder.get(viewId)
        if (childView == null) {
            childView = findViewById<View>(viewId)
            viewHolder.put(viewId, childView)
        }
        return childView
    }

    interface OnSystemViewClickListener {
        /**
         * type receives target_type and url receives target_content.
         */
        fun onSystemViewClick(view: View, type: String?, title: String?, url: String?)
    }
}
