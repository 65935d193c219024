/*
 * Binds each FriendBean of mListData to a message_item row, the same layout the message list uses.
 * On every call getView reuses a recycled row when one is given and sets each field it touches:
 * avatar, sex icon, nickname, age with a suffix, online text, a blank time and a hidden number
 * badge.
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
import cn.quabevio.entity.FriendBean
import cn.quabevio.utils.extra.ImageLoadUtils

/**
 * Friend search results: avatar, nickname, sex, age and online state of each user found.
 */
class SearchListAdapter(var context: Context, var mListData: ArrayList<FriendBean>) : BaseAdapter() {

    override fun getCount(): Int {
        return mListData.size
    }

    override fun getItem(position: Int): Any {
        return mListData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView = convertView ?: LayoutInflater.from(context).inflate(R.layout.message_item, null)
        val item = mListData[position]
        // Only sex "1" counts as male. Any other value, null included, gets the female icon and
        // passes true as displayHead's last argument.
        val male = item.sex == "1"
        ImageLoadUtils.displayHead(context, itemView.getViewByID<ImageView>(R.id.photo), item.img_top, !male)
        itemView.getViewByID<ImageView>(R.id.sex).setImageResource(if (male) R.mipmap.gender_indicator_male else R.mipmap.gender_indicator_female)
        itemView.getViewByID<TextView>(R.id.usernameTextView).text = item.nickname
        itemView.getViewByID<TextView>(R.id.contentTextView).text = item.age + context.getString(R.string.common_227_txt)
        // An is_online of "0" picks common_228_txt; every other value, null included, picks
        // common_229_txt.
        itemView.getViewByID<TextView>(R.id.onLine).text =
                if (item.is_online == "0") context.getString(R.string.common_228_txt) else context.getString(R.string.common_229_txt)
        // The time is cleared so a recycled row keeps none of its earlier text.
        itemView.getViewByID<TextView>(R.id.time).text = ""
        itemView.getViewByID<TextView>(R.id.message_number).visibility = View.GONE
        return itemView
    }
}
