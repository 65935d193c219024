/*
 * Feeds a list from one CommunityBean, with an optional header row followed by feed rows. When
 * hasHeader is set, position 0 shows the banner carousel and up to four post-type tiles, and
 * position 1 is a feed row that also shows the new-message button. Every feed row shows a gender
 * icon chosen by the isFemale flag given at construction. The view type chooses both the layout to
 * inflate and which branch of getView fills it.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.entity.CommunityBean
import cn.quabevio.utils.extra.BannerImageHolderView
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.LayoutResizer

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator

class FeedAdapter(var context: Context, var communityBean: CommunityBean, var isFemale: Boolean) : BaseAdapter() {
    /**
     * When true, positions 0 and 1 get their own types; when false, every position is a plain feed
     * row.
     */
    var hasHeader: Boolean = false
    internal val TYPE_FEED = 0
    internal val TYPE_HEADER = 1
    internal var TYPE_FEED_1ST = 2

    override fun getItem(i: Int): Any {
        return 0
    }

    /**
     * With hasHeader true, i = 0 gives TYPE_HEADER, i = 1 gives TYPE_FEED_1ST and i = 2 gives
     * TYPE_FEED; with it false, all three give TYPE_FEED.
     */
    override fun getItemViewType(i: Int): Int {
        return if (hasHeader && i == 0) {
            TYPE_HEADER
        } else if (hasHeader && 1 == i) {
            TYPE_FEED_1ST
        } else {
            TYPE_FEED
        }
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val itemViewType = getItemViewType(i)
        val view = convertView
                ?: LayoutInflater.from(context).inflate(if (TYPE_HEADER == itemViewType) R.layout.list_community_header else R.layout.list_item_feed, null)

        if (TYPE_HEADER == itemViewType) {
            val convenientBanner = view.findViewById<ConvenientBanner<CommunityBean.BannerBean>>(R.id.convenientBanner)
            // The banner list is dereferenced with !!, so a header row needs communityBean.banner
            // to be non-null.
            convenientBanner.setPages(object : CBViewHolderCreator<BannerImageHolderView> {

                override fun createHolder(): BannerImageHolderView {
                    return BannerImageHolderView()
                }
            }, communityBean.banner!!)
            // Indicators and automatic paging every 3000 ms are turned on only when there is more
            // than one page; a single page is fixed in place.
            if (communityBean.banner!!.size > 1) {
                convenientBanner.setPageIndicator(intArrayOf(R.mipmap.page_indicator, R.mipmap.page_indicator_focused))//设置两个点图片作为翻页指示器
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)//设置指示器的方向
                        .startTurning(3000)//设置自动切换（同时设置了切换时间间隔）
            } else {
                convenientBanner.setManualPageable(false)//设置不能手动影响
            }

            // The two arrays are index-aligned: entry n of each is the image and the title of the
            // same tile, in the order top one, top two, bottom one, bottom two.
            val topImagesId = arrayOf(R.id.community_type_top_one_image, R.id.community_type_top_two_image, R.id.community_type_bottom_one_image, R.id.community_type_bottom_two_image)
            val topTextViewId = arrayOf(R.id.community_type_top_one_text, R.id.community_type_top_two_text, R.id.community_type_bottom_one_text, R.id.community_type_bottom_two_text)
            val topTypeView = view.findViewById<LinearLayout>(R.id.community_type_view)
            val cornerRadius = 5
            // A null postsType hides the whole tile block, while an empty list leaves it visible
            // with no tile filled.
            if (communityBean.postsType == null) {
                topTypeView.visibility = View.GONE
            } else {
                topTypeView.visibility = View.VISIBLE
            }
            for (whichType in 0..3) {

                // Only tiles that have a matching entry are filled; with three entries, tile 3 is
                // left as the layout or a recycled view had it.
                if ((communityBean.postsType?.size ?: 0) > whichType) {
                    val postsTypeBean = communityBean.postsType!![whichType]
                    val imageView = view.findViewById<ImageView>(topImagesId[whichType])
                    // The 5 dp radius is converted to pixels, and "ALL" is passed with it to
                    // ImageLoadUtils.display.
                    ImageLoadUtils.display(context, imageView, postsTypeBean.top_img, LayoutResizer.dip2px(context, cornerRadius.toFloat()), "ALL")

                    val textView = view.findViewById<TextView>(topTextViewId[whichType])

                    textView.text = postsTypeBean.title
                }
            }
        } else {
            val genderIndicator = view.findViewById<ImageView>(R.id.genderIndicator)
            val newMsgBtn = view.findViewById<TextView>(R.id.newMsgBtn)
            // Set on every bind, so a recycled feed view drops the button when it is reused at a
            // later position.
            newMsgBtn.visibility = if (TYPE_FEED_1ST == itemViewType) View.VISIBLE else View.GONE
            // The gender icon depends only on the adapter-wide isFemale, so every feed row shows
            // the same one.
            if (isFemale) {
                genderIndicator.setImageResource(R.mipmap.gender_indicator_female_white)
                genderIndicator.setBackgroundResource(R.drawable.avatar_gende_circle_bg_indicator_female);
            } else {
                genderIndicator.setImageResource(R.mipmap.gender_indicator_male_white)
                genderIndicator.setBackgroundResource(R.drawable.avatar_gende_circle_bg_indicator_male);
            }
        }
        return view
    }

    override fun getCount(): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Matches the three types 0, 1 and 2 that getItemViewType returns.
        return 3
    }

}
