/*
 * Shows the comments of a community detail as rows of a list widget, one row per CommentsBean at
 * the same index in itemDatas. getView reuses or inflates a row, finds its child views through
 * ViewAdapterHelper and fills them from the bean. It then hides or shows the whole row from the
 * locally stored isCommentPermit field. A tap on a row's setting icon passes the row position to
 * whatever listener onItemSettingClickListener holds when the tap happens.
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
import cn.quabevio.entity.CommunityDetailBean
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.utils.extra.getFormatTimeFromTimestamp
import cn.quabevio.utils.extra.ImageLoadUtils

import java.util.ArrayList

class FeedDetailAdapter(var context: Context, var itemDatas: ArrayList<CommunityDetailBean.CommentsBean>) : BaseAdapter()
{
  /**
   * 设置监听器
   *
   * @param onItemSettingClickListener
   */
  fun setItemSettingClickListener(onItemSettingClickListener: OnItemSettingClickListener)
  {
    this.onItemSettingClickListener = onItemSettingClickListener
  }

  override fun getItem(position: Int): CommunityDetailBean.CommentsBean
  {
    return itemDatas[position]
  }

  override fun getCount(): Int
  {
    return itemDatas.size
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
  {
    var itemView = convertView
    // A recycled row is reused as is, so every field below is overwritten on each bind rather than
    // only at inflation.
    if (itemView == null) itemView = LayoutInflater.from(context).inflate(R.layout.list_item_comment_in_feed_detail, null)

    val item = getItem(position)

    val headPicImageView = ViewAdapterHelper.get<View>(itemView, R.id.photo) as ImageView
    val commentSettingImageView = ViewAdapterHelper.get<View>(itemView, R.id.commentSetting) as ImageView
    val usernameTextView = ViewAdapterHelper.get<View>(itemView, R.id.usernameTextView) as TextView
    val signatureTextView = ViewAdapterHelper.get<View>(itemView, R.id.signature) as TextView
    val commentContentTextView = ViewAdapterHelper.get<View>(itemView, R.id.commentContent) as TextView
    val commentNumTextView = ViewAdapterHelper.get<View>(itemView, R.id.commentNum) as TextView
    val addTimeTextView = ViewAdapterHelper.get<View>(itemView, R.id.addTime) as TextView

    ImageLoadUtils.displayHead(context, headPicImageView, item.img_top)

    usernameTextView.text = item.nickname
    signatureTextView.text = item.signature
    commentContentTextView.text = item.comment_content
    // The stored value is multiplied by 1000 before formatting, so 1600000000 becomes
    // 1600000000000. toLong throws if add_time is not numeric.
    addTimeTextView.text = getFormatTimeFromTimestamp(item.add_time.toLong() * 1000, "MM-dd hh:mm")
    commentNumTextView.text = item.comment_count

    // A new listener is attached on every bind so that a recycled row reports its current
    // position, not the one it was first built for.
    commentSettingImageView.setOnClickListener(object : View.OnClickListener
    {
      override fun onClick(v: View?)
      {
        if (onItemSettingClickListener != null)
        {
          onItemSettingClickListener!!.OnItemSettingClick(position)
        }
      }
    })

    // Visibility is set on both branches because a recycled row may carry GONE from an earlier
    // bind. Only the exact value "0" hides rows, and it hides every row.
    if (getLocalUserInfoField("isCommentPermit") == "0") itemView!!.visibility = View.GONE else itemView!!.visibility = View.VISIBLE

    return itemView
  }

  override fun getItemId(position: Int): Long
  {
    // The id is the position itself, so ids shift when itemDatas is reordered or changed.
    return position.toLong()
  }

  interface OnItemSettingClickListener
  {
    fun OnItemSettingClick(position: Int)
  }

  /**
   * While this is null, taps on the setting icon do nothing.
   */
  var onItemSettingClickListener: OnItemSettingClickListener? = null
}
