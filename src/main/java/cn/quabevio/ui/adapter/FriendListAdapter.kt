/*
 * Binds MessageBean entries from mListData into message_item rows for a list widget, reusing a
 * recycled row when one is given. Each bind writes every shown field: avatar and gender icon
 * chosen by sex, age followed by a fixed string, online text and nickname. The time text is
 * cleared and the unread count is hidden.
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

import java.util.ArrayList

class FriendListAdapter(var context: Context, var mListData: ArrayList<MessageList.MessageBean>) : BaseAdapter()
{
  override fun getCount(): Int
  {
    return mListData.size
  }

  override fun getItem(i: Int): Any
  {
    return mListData[i]
  }

  override fun getItemId(i: Int): Long
  {
    // The id comes from the bean's hashCode, not its position, so it follows the entry rather than
    // the slot.
    return mListData[i].hashCode().toLong()
  }

  override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View
  {
    var itemView = view
    if (itemView == null)
    {
      itemView = LayoutInflater.from(context).inflate(R.layout.message_item, null)
    }
    val headImageView = ViewAdapterHelper.get<View>(itemView, R.id.photo) as ImageView
    val sexImageView = ViewAdapterHelper.get<View>(itemView, R.id.sex) as ImageView
    val nameTextView = ViewAdapterHelper.get<View>(itemView, R.id.usernameTextView) as TextView
    val contentTextView = ViewAdapterHelper.get<View>(itemView, R.id.contentTextView) as TextView
    val timeTextView = ViewAdapterHelper.get<View>(itemView, R.id.time) as TextView
    val onlineTextView = ViewAdapterHelper.get<View>(itemView, R.id.onLine) as TextView
    val messageNumberTextView = ViewAdapterHelper.get<View>(itemView, R.id.message_number) as TextView
    val item = mListData[i]
    // These are forced visible on every bind so a recycled row never keeps an earlier hidden
    // state.
    onlineTextView.visibility = View.VISIBLE
    sexImageView.visibility = View.VISIBLE
    contentTextView.text = item.age.toString() + context.getString(R.string.common_227_txt)
    // Only "1" takes the male branch, with displayHead's last argument false. Any other value,
    // null included, takes the female icon with true.
    if (item.sex == "1")
    {
      ImageLoadUtils.displayHead(context, headImageView, item.img_top, false)
      sexImageView.setImageResource(R.mipmap.gender_indicator_male)
    }
    else
    {
      ImageLoadUtils.displayHead(context, headImageView, item.img_top, true)
      sexImageView.setImageResource(R.mipmap.gender_indicator_female)
    }
    // Only "0" selects common_228_txt. Every other value, null included, shows common_229_txt.
    onlineTextView.text = if(item.is_online == "0") context.getString(R.string.common_228_txt) else context.getString(R.string.common_229_txt)
    timeTextView.text = ""
    messageNumberTextView.visibility = View.GONE
    nameTextView.text = item.nickname

    return itemView!!
  }
}
