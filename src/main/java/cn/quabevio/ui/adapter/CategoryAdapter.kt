/*
 * Shows a list of Category entries as feed cards in a RecyclerView. When the base adapter needs a
 * view, createItemContentView inflates list_item_feed and wraps it in an ItemContent holder, which
 * looks up its child views once. showViewHolder then fills those views from the Category at the
 * same position. Taps on the avatar or the card go through ItemContent.onClick to the
 * OnRecycleOnItemClickListener set with setItemClickListener. Each holder receives the listener
 * when it is created, so the listener must be set before the list first builds its items.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.quabevio.R
import cn.quabevio.base.BaseRecyclerAdapter
import cn.quabevio.entity.Category
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.view.CircularImage
import cn.quabevio.ui.view.emoji.SpanStringUtils
import cn.quabevio.utils.extra.getFormatTimeFromTimestamp
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.isEmpty

class CategoryAdapter(var context: Context, dataList: ArrayList<Category>) : BaseRecyclerAdapter<Category>(context, dataList) {

    var hasHeader: Boolean = false
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stays null until setItemClickListener is called. createItemContentView hands the current
     * value to each new holder.
     */
    private var itemClickListener: OnRecycleOnItemClickListener? = null

    protected override fun createItemContentView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = layoutInflater.inflate(R.layout.list_item_feed, parent, false)
        return ItemContent(v, itemClickListener)
    }

    /**
     * Every position that reaches this method is reported as the single content type ITEM_CONTENT.
     */
    override fun otherItemViewType(position: Int): Int {
        return ITEM_CONTENT
    }

    protected override fun showViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = getDatas()[position]
        // Holders are never reused. The GONE settings below for record and imageViewContainer are
        // not reset to VISIBLE, so a reused holder would keep those views hidden.
        holder.setIsRecyclable(false)
        // Smart cast for the lines below. Any other holder type throws ClassCastException.
        holder as ItemContent
        holder.newMsgBtn!!.visibility = View.GONE
        if (category.is_record == "0") {
            holder.record!!.visibility = View.GONE
        }
        ImageLoadUtils.display(context, holder.avatarView, category.img_top)
        if (isEmpty(category.other_img_0)) {
            holder.imageViewContainer!!.visibility = View.GONE
        }
        ImageLoadUtils.display(context, holder.imageView, category.other_img_0)
        holder.usernameTextView!!.text = if (isEmpty(category.nickname)) "" else category.nickname
        // Counts above 10000 are shown as "1W+": "9500" and "10000" show as is, while "10001"
        // shows "1W+". A non-numeric count throws NumberFormatException.
        holder.browseTextView!!.text = if (isEmpty(category.browse_count)) "0" else if (Integer.parseInt(category.browse_count) <= 10000) category.browse_count else "1W+"

        holder.titleTextView!!.maxLines = 2
        holder.titleTextView!!.ellipsize = TextUtils.TruncateAt.END
        holder.titleTextView!!.text = if (isEmpty(category.content)) "" else SpanStringUtils.getEmotionContent(context, holder.titleTextView, category.content)
        holder.commentNumber!!.text = if (isEmpty(category.comment_count)) "" else category.comment_count
        holder.imageNumber!!.text = if (isEmpty(category.img_nums)) "" else category.img_nums
        // add_time is in seconds and is multiplied by 1000 below to get milliseconds, so
        // "1600000000" becomes 1600000000000. A non-numeric value throws NumberFormatException.
        var time = if (isEmpty(category.add_time)) 0L else java.lang.Long.parseLong(category.add_time)
        holder.addTime!!.text = if (isEmpty(category.add_time)) "" else getFormatTimeFromTimestamp(time * 1000, "yyyy-MM-dd")
        holder.likeNumber!!.text = if (isEmpty(category.likes)) "" else category.likes
        // Only "1" shows the liked icon; any other value, including null, shows unlike.
        holder.likeBtn!!.setImageResource(if (category.is_like == "1") R.mipmap.liked else R.mipmap.unlike)

        // Read from the locally stored user info on each bind. "0" hides both the comment count
        // and the comment button, and any other value shows them. Both branches set visibility.
        if (getLocalUserInfoField("isCommentPermit") == "0") {
            holder.commentNumber!!.visibility = View.GONE
            holder.commentBtn!!.visibility = View.GONE
        } else {
            holder.commentNumber!!.visibility = View.VISIBLE
            holder.commentBtn!!.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps its own copy of the listener, so a later setItemClickListener call does not reach
     * holders that already exist.
     */
    inner class ItemContent(view: View, private val itemClickListener: OnRecycleOnItemClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var newMsgBtn: TextView? = null
        var avatarView: CircularImage? = null
        var avatarGenderBadgeView: ImageView? = null
        var usernameTextView: TextView? = null
        var browseTextView: TextView? = null
        var titleTextView: TextView? = null
        var imageView: ImageView? = null
        var imageNumber: TextView? = null
        var imageViewContainer: RelativeLayout? = null
        var addTime: TextView? = null
        var likeBtn: ImageView? = null
        var likeNumber: TextView? = null
        var commentBtn: ImageView? = null
        var commentNumber: TextView? = null
        var record: ImageView? = null

        init {
            newMsgBtn = view.findViewById(R.id.newMsgBtn)
            avatarView = view.findViewById(R.id.avatarView)
            avatarGenderBadgeView = view.findViewById(R.id.avatarViewBadge)
            usernameTextView = view.findViewById(R.id.usernameTextView)
            browseTextView = view.findViewById(R.id.browseCount)
            titleTextView = view.findViewById(R.id.titleTextView)
            imageView = view.findViewById(R.id.imageView)
            imageNumber = view.findViewById(R.id.image_number)
            imageViewContainer = view.findViewById(R.id.imageViewContainer)
            addTime = view.findViewById(R.id.add_time)
            likeBtn = view.findViewById(R.id.likeBtn)
            likeNumber = view.findViewById(R.id.like_number)
            commentBtn = view.findViewById(R.id.commentBtn)
            commentNumber = view.findViewById(R.id.comment_number)
            record = view.findViewById(R.id.record)
            // Avatar taps and whole-card taps both go to onClick, which tells them apart by view
            // id.
            avatarView!!.setOnClickListener(this)
            view.setOnClickListener(this)
        }

        /**
         * Passes layoutPosition to the listener. A tap on the avatar view calls onAvatarClick, and
         * any other tap calls OnItemClick. Taps do nothing when no listener was given.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.avatarView) {
                if (itemClickListener != null) {
                    itemClickListener.onAvatarClick(v, layoutPosition)
                }
            } else if (itemClickListener != null) {
                itemClickListener.OnItemClick(v, layoutPosition)
            }
        }
    }

    /**
     * Affects only holders created after this call.
     */
    fun setItemClickListener(itemClickListener: OnRecycleOnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnRecycleOnItemClickListener {
        fun OnItemClick(v: View, position: Int)
        fun onAvatarClick(v: View, position: Int)
    }

}
