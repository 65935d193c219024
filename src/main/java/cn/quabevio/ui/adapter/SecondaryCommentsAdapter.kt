/*
 * Binds reply comments to list rows. For each position, getView reuses or inflates a row and fills
 * its avatar, name line, text and time from the matching SecondaryComments entry. findViewOften
 * stores child views in a SparseArray in the row's tag, so a recycled row skips repeated
 * findViewById calls.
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
import cn.quabevio.entity.SecondaryComments
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.getFormatTimeFromTimestamp

class SecondaryCommentsAdapter(var context: Context, var itemDatas: ArrayList<SecondaryComments>) : BaseAdapter() {
    /**
     * JvmName renames this to itemDatasList on the JVM, because a plain getItemDatas would clash
     * with the getter generated for the itemDatas property.
     */
    @JvmName("itemDatasList") fun getItemDatas(): ArrayList<SecondaryComments> = itemDatas
    override fun getItem(position: Int): SecondaryComments {
        return itemDatas[position]
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = this.itemDatas.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val secondaryComments = getItem(position)

        if (convertView == null) {
            // Inflating with a null parent means the root layout params from the XML are not
            // applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.secondary_comments_item, null)!!
        }
        // The cast needs the layout to contain this id; a null lookup makes the non-null cast
        // throw.
        val thumbImageView = convertView.findViewOften(R.id.thumbImageView) as ImageView
        thumbImageView.apply {
            ImageLoadUtils.display(this@SecondaryCommentsAdapter.context,this,secondaryComments.img_top)
        }

        val usernameTextView = convertView.findViewOften(R.id.usernameTextView) as TextView
        usernameTextView.apply {
            // Type "1" shows nickname, the common_113_txt string and reply_nickname joined by
            // spaces; any other type shows the nickname alone.
            if(secondaryComments.type == "1"){
                text = "${secondaryComments.nickname} ${
                    this@SecondaryCommentsAdapter.context.getString(R.string.common_113_txt)
                } ${secondaryComments.reply_nickname}"
            }else{
                text = secondaryComments.nickname
            }

        }

        val commentContent = convertView.findViewOften(R.id.commentContent) as TextView
        commentContent.apply {
            text = secondaryComments.reply_content
        }

        val addTime = convertView.findViewOften(R.id.addTime) as TextView
        addTime.apply {
            // add_time holds seconds as text, and times 1000 gives milliseconds, so "90" becomes
            // 90000. A non-numeric value makes toLong throw NumberFormatException.
            text = (secondaryComments.add_time.toLong() * 1000).getFormatTimeFromTimestamp("MM-dd hh:mm")
        }
        return convertView
    }

    // Looks up a child view, caching it in a SparseArray kept as the view's tag
    private fun View.findViewOften(viewId: Int): View? {
        // A tag that is not a SparseArray is replaced by a new one. An id whose findViewById
        // result is null is looked up again on every call.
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
}
