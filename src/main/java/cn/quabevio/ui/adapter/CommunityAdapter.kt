/*
 * Binds a community feed list to a RecyclerView, with an optional header row above the posts. The
 * base adapter asks otherItemViewType for each row's type, then createItemContentView for a
 * holder, then showViewHolder to fill it from the CommunityBean at that position. The header row
 * shows the bean's banner list in a carousel and up to four post-category tiles. Every other row
 * is a post card. Clicks come back to the caller through two listener interfaces: one for header
 * banners and categories, one for card actions.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.quabevio.R
import cn.quabevio.base.BaseRecyclerAdapter
import cn.quabevio.entity.CommunityBean
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.view.CircularImage
import cn.quabevio.ui.view.emoji.SpanStringUtils
import cn.quabevio.utils.extra.BannerImageHolderView
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.LayoutResizer
import cn.quabevio.utils.extra.getBeforeTimeTwo
import cn.quabevio.utils.extra.getFormatTimeFromTimestamp
import cn.quabevio.utils.extra.isEmpty

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener

/**
 * isMyState is read on every card bind; when true, the card's delete icon is made visible.
 */
class CommunityAdapter(context: Context, dataList: ArrayList<CommunityBean>, var isMyState: Boolean) : BaseRecyclerAdapter<CommunityBean>(context, dataList) {
    var context: Context
    private val layoutInflater: LayoutInflater
    private var itemClickListener: OnRecycleOnItemClickListener? = null
    /**
     * The JVM setter is renamed because the explicit setOnHeaderClickListener below already uses
     * that JVM signature.
     */
    @set:JvmName("assignOnHeaderClickListener") var onHeaderClickListener: OnHeaderClickListener? = null
    var hasHeader = false
    /**
     * The property hasHeader already produces a JVM setHasHeader, so this function takes another
     * JVM name to avoid a clash; both paths set the same flag.
     */
    @JvmName("hasHeaderTo") fun setHasHeader(hasHeader: Boolean) { this.hasHeader = hasHeader }
    /**
     * TYPE_FEED_1ST is not matched here, so it falls into the else branch and gets the same
     * post-card layout as ITEM_CONTENT.
     */
    override fun createItemContentView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BaseRecyclerAdapter.TYPE_HEADER -> {
                //自定义轮播图
                val headView: View = layoutInflater.inflate(R.layout.list_community_header, parent, false)
                HeadView(headView)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.list_item_feed, parent, false)
                // The item listener is handed over when the holder is made, so it must be set
                // before rows are created for those rows to report clicks.
                ItemContent(view, itemClickListener)
            }
        }
    }

    /**
     * With a header: position 0 gives TYPE_HEADER, 1 gives TYPE_FEED_1ST and 2 or more give
     * ITEM_CONTENT. Without a header, every position gives ITEM_CONTENT.
     */
    override fun otherItemViewType(position: Int): Int {
        return if (hasHeader && position == 0) {
            BaseRecyclerAdapter.TYPE_HEADER
        } else if (hasHeader && 1 == position) {
            BaseRecyclerAdapter.TYPE_FEED_1ST
        } else BaseRecyclerAdapter.ITEM_CONTENT
    }

    override fun showViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows and card rows both read the list entry at this position; for the header,
        // only its banner and postsType fields are used.
        val bean = datas[position]
        if (holder is HeadView) {
            holder.convenientBanner!!.setPages(object : CBViewHolderCreator<Any> {
                override fun createHolder(): BannerImageHolderView? {
                    return BannerImageHolderView()
                }
            }, bean.banner)
            // With one or more banners, the carousel gets dot indicators and turns on its own
            // every 5000 ms. With an empty list, swiping is turned off and the mask is shown in
            // its place.
            if (bean.banner!!.size > 0){
                holder.convenientBanner!!.setPageIndicator(intArrayOf(R.mipmap.page_indicator, R.mipmap.page_indicator_focused))
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .startTurning(5000)
            }else{
                holder.convenientBanner!!.setManualPageable(false)
                holder.mask!!.visibility = View.VISIBLE
                // Tapping the mask reports banner index 0, because there is no real page to
                // report.
                holder.mask!!.setOnClickListener {
                    onHeaderClickListener!!.onBannerClick(0)
                }
            }

            // The position here is the banner page index, not the adapter position.
            holder.convenientBanner!!.setOnItemClickListener(OnItemClickListener { position: Int ->
                if (onHeaderClickListener != null) {
                    onHeaderClickListener!!.onBannerClick(position)
                }
            })
            // Both arrays list the four tile slots in the same order, so index i pairs image i
            // with text i.
            val communityTypeImages = arrayOf<ImageView?>(holder.communityTypeTopOneImage, holder.communityTypeTopTwoImage, holder.communityTypeBottomOneImage, holder.communityTypeBottomTwoImage)
            val communityTypeTexts = arrayOf<TextView?>(holder.communityTypeTopOneText, holder.communityTypeTopTwoText, holder.communityTypeBottomOneText, holder.communityTypeBottomTwoText)
            // A null postsType hides the whole category area. An empty but non-null list leaves
            // the area visible with no tiles filled.
            if (bean.postsType == null) {
                holder.communityTypeView!!.visibility = View.GONE
            } else {
                holder.communityTypeView!!.visibility = View.VISIBLE
            }
            // There are always four slots. Only the first min(4, size) are filled. For example,
            // with two categories, slots 2 and 3 keep their layout defaults and get no click
            // handler.
            for (i in 0..3) {
                if (i < (bean.postsType?.size ?: 0)) {
                    // The entry is copied into a local so each click lambda keeps its own category
                    // id and title.
                    val postType: CommunityBean.PostsTypeBean = bean.postsType!![i]
                    ImageLoadUtils.display(context, communityTypeImages[i], postType.top_img, LayoutResizer.dip2px(context, 5f), "ALL")
                    communityTypeTexts[i]!!.text = postType.title
                    communityTypeImages[i]!!.setOnClickListener { v: View? ->
                        if (onHeaderClickListener != null) {
                            //点击分类
                            onHeaderClickListener!!.onCommunityTypeClick(postType.id, postType.title)
                        }
                    }
                }
            }
        } else if (holder is ItemContent) {
            // The holder is kept out of the recycle pool. The visibility changes below are only
            // ever set one way on it and are not undone in later binds.
            holder.setIsRecyclable(false)
            // The record icon is hidden only for the exact string "0"; any other value leaves it
            // as the layout set it.
            if(bean.is_record == "0"){
                holder.record!!.visibility = View.GONE
            }
            ImageLoadUtils.displayHead(context, holder.avatarView, bean.img_top)
            // A card with no first image hides its whole image container. The image load below
            // still runs with the empty value.
            if (isEmpty(bean.other_img_0)) holder.imageViewContainer!!.visibility = View.GONE
            ImageLoadUtils.displayPost(context, holder.imageView, bean.other_img_0)
            holder.usernameTextView!!.text = if (isEmpty(bean.nickname)) "" else bean.nickname
            // browse_count is shown as-is up to 10000; above that it reads "1W+". For example,
            // "9876" stays "9876", "10001" becomes "1W+", and empty becomes "0".
            holder.browseTextView!!.text = if (isEmpty(bean.browse_count)) "0" else if (bean.browse_count.toInt() <= 10000) bean.browse_count else "1W+"
            holder.titleTextView!!.maxLines = 2
            holder.titleTextView!!.ellipsize = TextUtils.TruncateAt.END
            holder.titleTextView!!.text = if (isEmpty(bean.content)) "" else SpanStringUtils.getEmotionContent(context, holder.titleTextView, bean.content)
            holder.commentNumber!!.text = if (isEmpty(bean.comment_count)) "" else bean.comment_count
            holder.imageNumber!!.text = if (isEmpty(bean.img_nums)) "" else bean.img_nums
            // add_time holds seconds. It is scaled to milliseconds (for example, 60 becomes
            // 60000), formatted, and then turned into a relative time by getBeforeTimeTwo using
            // the same pattern.
            holder.addTime!!.text = getBeforeTimeTwo(getFormatTimeFromTimestamp(bean.add_time.toLong() * 1000, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss")
            holder.likeNumber!!.text = if (isEmpty(bean.likes)) "" else bean.likes
            // Only "1" counts as liked; any other value shows the unliked icon.
            holder.likeBtn!!.setImageResource(if (bean.is_like == "1") R.mipmap.liked else R.mipmap.unlike)
            if (isMyState) holder.delete!!.visibility = View.VISIBLE
            // The comment permission is read from locally stored user info on every bind. The
            // value "0" hides both the count and the button; any other value shows them.
            if (getLocalUserInfoField("isCommentPermit") == "0") {
                holder.commentNumber!!.visibility = View.GONE
                holder.commentBtn!!.visibility = View.GONE
            } else {
                holder.commentNumber!!.visibility = View.VISIBLE
                holder.commentBtn!!.visibility = View.VISIBLE
            }
        }
    }

    //设置对外的监听接口
    fun setItemClickListener(itemClickListener: OnRecycleOnItemClickListener) {
        // This replaces the listener only for holders created after the call; existing holders
        // keep the one they were built with.
        this.itemClickListener = itemClickListener
    }

    fun setOnHeaderClickListener(listener: OnHeaderClickListener) {
        onHeaderClickListener = listener
    }

    /**
     * This holds the header's views, found once when the header layout is inflated. The tile
     * containers and rows are looked up but are not used by the bind code.
     */
    class HeadView(headView: View) : RecyclerView.ViewHolder(headView) {

        //轮播组件
        var convenientBanner: ConvenientBanner<CommunityBean.BannerBean>? = headView.findViewById(R.id.convenientBanner);
        var communityTypeTopOneImage: ImageView? = headView.findViewById(R.id.community_type_top_one_image)
        var communityTypeTopOneText: TextView? = headView.findViewById(R.id.community_type_top_one_text)
        var communityTypeTopOne: RelativeLayout? = headView.findViewById(R.id.community_type_top_one)
        var communityTypeTopTwoImage: ImageView? = headView.findViewById(R.id.community_type_top_two_image)
        var communityTypeTopTwoText: TextView? = headView.findViewById(R.id.community_type_top_two_text)
        var communityTypeTopTwo: RelativeLayout? = headView.findViewById(R.id.community_type_top_two)
        var communityTypeBottomOneImage: ImageView? = headView.findViewById(R.id.community_type_bottom_one_image)
        var communityTypeBottomOneText: TextView? = headView.findViewById(R.id.community_type_bottom_one_text)
        var communityTypeTop: LinearLayout? = headView.findViewById(R.id.community_type_top)
        var communityTypeBottomOne: RelativeLayout? = headView.findViewById(R.id.community_type_bottom_one)
        var communityTypeBottomTwoImage: ImageView? = headView.findViewById(R.id.community_type_bottom_two_image)
        var communityTypeBottomTwoText: TextView? = headView.findViewById(R.id.community_type_bottom_two_text)
        var communityTypeBottomTwo: RelativeLayout? = headView.findViewById(R.id.community_type_bottom_two)
        var communityTypeBottom: LinearLayout? = headView.findViewById(R.id.community_type_bottom)
        var communityTypeView: LinearLayout? = headView.findViewById(R.id.community_type_view)
        /**
         * The mask stands in for an empty carousel and is made visible only when there are no
         * banners.
         */
        var mask: LinearLayout? = headView.findViewById(R.id.mask)

    }

    //实现了OnClickListener接口  所以类里面需要重写onClick()方法
    inner class ItemContent(view: View, private val itemClickListener: OnRecycleOnItemClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var newMsgBtn: TextView? = view.findViewById(R.id.newMsgBtn)
        var avatarView: CircularImage? = view.findViewById(R.id.avatarView)
        var avatarGenderBadgeView: ImageView? = view.findViewById(R.id.avatarGenderBadgeView)
        var usernameTextView: TextView? = view.findViewById(R.id.usernameTextView)
        var browseTextView: TextView? = view.findViewById(R.id.browseCount)
        var titleTextView: TextView? = view.findViewById(R.id.titleTextView)
        var imageView: ImageView? = view.findViewById(R.id.imageView)
        var imageNumber: TextView? = view.findViewById(R.id.image_number)
        var imageViewContainer: RelativeLayout? = view.findViewById(R.id.imageViewContainer)
        var addTime: TextView? = view.findViewById(R.id.add_time)
        var likeBtn: ImageView? = view.findViewById(R.id.likeBtn)
        var likeNumber: TextView? = view.findViewById(R.id.like_number)
        var commentBtn: ImageView? = view.findViewById(R.id.commentBtn)
        var commentNumber: TextView? = view.findViewById(R.id.comment_number)
        var record: ImageView? = view.findViewById(R.id.record)
        var delete: ImageView? = view.findViewById(R.id.delete)

        /**
         * The row view has none of the three checked ids, so taps on it, or on anything that
         * passes the click up to it, go to onItemClick. layoutPosition counts the header row when
         * there is one.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.likeBtn) {
                itemClickListener?.onLikeClick(v, layoutPosition)
            } else if (v.id == R.id.avatarView) {
                itemClickListener?.onAvatarClick(v, layoutPosition)
            } else if (v.id == R.id.delete) {
                itemClickListener?.onDeleteClick(v, layoutPosition)
            } else {
                itemClickListener?.onItemClick(v, layoutPosition)
            }
        }

        /**
         * These registrations run once per holder. The delete icon is wired even while it is
         * hidden, so it responds as soon as isMyState makes it visible.
         */
        init {
            avatarView!!.setOnClickListener(this)
            likeBtn!!.setOnClickListener(this)
            view.setOnClickListener(this)
            delete!!.setOnClickListener(this)
        }
    }

    //自定义的item接口
    interface OnRecycleOnItemClickListener {
        /**
         * Every position passed through this interface is the holder's layout position at the time
         * of the click.
         */
        fun onItemClick(v: View, position: Int)
        fun onAvatarClick(v: View, position: Int)
        fun onLikeClick(v: View, position: Int)
        fun onDeleteClick(v: View, position: Int)
    }

    //header 点击接口
    interface OnHeaderClickListener {
        /**
         * This gets the carousel page index, or 0 when the empty-banner mask is tapped.
         */
        fun onBannerClick(position: Int)
        /**
         * This gets the id and title of the tapped postsType entry.
         */
        fun onCommunityTypeClick(categoryId: String, title: String)
    }

    /**
     * This init block runs after the property initializers above, so the inflater and context are
     * ready before any holder is created.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        this.context = context
    }
}
