/*
 * Feeds a list widget with application records, one row each. Every row shows an avatar, a
 * nickname and, depending on the record's accept state, either three action buttons or a status
 * text. Rows are recycled through a ViewHolder kept in each view's tag, so getView only inflates
 * and looks up children when no view is handed back. Button taps go to an optional
 * OnButtonClickListener with the row position, leaving the caller to act on the record.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.entity.ApplyData
import cn.quabevio.utils.extra.ImageLoadUtils

class ApplyListAdapter(var context: Context, var mListData: ArrayList<ApplyData.ApplyList>) : BaseAdapter() {

    override fun getCount(): Int {
        return mListData.size
    }

    override fun getItem(position: Int): Any {
        return mListData[position]
    }

    /**
     * The id is the record's hashCode, so two records that hash alike share an id.
     */
    override fun getItemId(position: Int): Long {
        return mListData[position].hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        var holder: ViewHolder? = null

        // With no view to reuse, inflate the row and cache its child lookups in a new holder saved
        // as the tag, which the else branch reads back on later calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.apply_item_view, null)
            holder = ViewHolder()
            holder.imageView = convertView.findViewById(R.id.imageView1)
            holder.username = convertView.findViewById(R.id.usernameTextView)

            holder.showtext = convertView.findViewById(R.id.textView6)
            holder.agree = convertView.findViewById(R.id.button1)
            holder. rejust =convertView.findViewById(R.id.button2)
            holder. ignore = convertView.findViewById(R.id.button3)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder?
        }

        val record = mListData[position]
        ImageLoadUtils.display(context, holder!!.imageView!!, record.img_top)
        holder.username!!.text = record.nickname

            // accept 0 shows the three buttons, while 1, 2 and 3 hide them and show a status
            // string instead. Any other value matches no branch, so a recycled row keeps whatever
            // visibility and text its last record left.
            if(record.accept == 0){
                holder.agree!!.visibility = View.VISIBLE
                holder.rejust!!.visibility = View.VISIBLE
                holder.ignore!!.visibility = View.VISIBLE
                holder.showtext!!.visibility = View.GONE
            }
            else if(record.accept == 1){
                holder.agree!!.visibility = View.GONE
                holder.rejust!!.visibility = View.GONE
                holder.ignore!!.visibility = View.GONE
                holder.showtext!!.visibility = View.VISIBLE
                holder.showtext!!.text = context.getString(R.string.common_136_txt)
            }
            else if(record.accept == 2){
                holder.agree!!.visibility = View.GONE
                holder.rejust!!.visibility = View.GONE
                holder.ignore!!.visibility = View.GONE
                holder.showtext!!.visibility = View.VISIBLE
                holder.showtext!!.text = convertView.resources.getString(R.string.common_135_txt)
            }
            else if(record.accept == 3){
                holder.agree!!.visibility = View.GONE
                holder.rejust!!.visibility = View.GONE
                holder.ignore!!.visibility = View.GONE
                holder.showtext!!.visibility = View.VISIBLE
                holder.showtext!!.text = convertView.resources.getString(R.string.common_137_txt)
            }
        // Listeners are set again on every bind so each one captures the row's current position.
        // The listener field is read at click time, so taps before setOnButtonClickListener do
        // nothing.
        holder.agree?.setOnClickListener { if (mOnButtonClickListener != null) mOnButtonClickListener!!.onPassClick(position) }
        holder.rejust?.setOnClickListener { if (mOnButtonClickListener != null) mOnButtonClickListener!!.onRejectClick(position) }
        holder.ignore?.setOnClickListener { if (mOnButtonClickListener != null) mOnButtonClickListener!!.onOverlookClick(position) }

        return convertView
    }

    internal class ViewHolder {
        var imageView: ImageView? = null
        var username: TextView? = null
        var agree: Button? = null

        var rejust: Button? = null
        var ignore: Button? = null

        var showtext : TextView? = null
    }

    interface OnButtonClickListener {
        fun onPassClick(position: Int)
        fun onRejectClick(position: Int)
        fun onOverlookClick(position: Int)

    }

    /**
     * Optional receiver of the row button taps; it stays null until setOnButtonClickListener is
     * called.
     */
    var mOnButtonClickListener: OnButtonClickListener? = null

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener
    }
}
