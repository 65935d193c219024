/*
 * Binds MessageList.MessageBean records to rows showing an avatar, a nickname and the record's
 * add_time. The looked-up child views are kept in a ViewHolder on each row's tag, so recycled rows
 * skip inflation.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.entity.MessageList
import cn.quabevio.utils.extra.ImageLoadUtils

class BlackFriendListAdapter(var context: Context, var mListData: ArrayList<MessageList.MessageBean>) : BaseAdapter() {

    override fun getCount(): Int {
        return mListData.size
    }

    override fun getItem(position: Int): Any {
        return mListData.get(position)
    }

    /**
     * Ids come from the record's hashCode, so equal hashes give equal ids.
     */
    override fun getItemId(position: Int): Long {
        return mListData.get(position).hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        var holder: ViewHolder? = null
        // Inflate and cache child views only when no recycled view is offered. Otherwise the tag
        // must hold this adapter's ViewHolder, or the cast throws.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.black_friend_item, null)
            holder = ViewHolder()
            holder.imageView = convertView.findViewById(R.id.imageView1)
            holder.username = convertView.findViewById(R.id.usernameTextView)
            holder.time = convertView.findViewById(R.id.deFriendTime)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }
        val record = mListData.get(position)
        // All three fields are overwritten on each bind, so a recycled row shows nothing of its
        // previous record.
        ImageLoadUtils.displayHead(context, holder!!.imageView!!, record.img_top)
        holder.username!!.setText(record.nickname)
        holder.time!!.setText(record.add_time)
        return convertView
    }

    internal class ViewHolder {
        var imageView: ImageView? = null
        var username: TextView? = null
        var time: TextView? = null
    }
}
