/*
 * Feeds profile cards to a card view. getView inflates or reuses a card and fills photo, nickname,
 * age, province, like count and ranking from the FriendBean at that position. The list comes from
 * outside through itemDatas, and findViewOften caches each card's views in a SparseArray tag.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.entity.FriendBean
import cn.quabevio.utils.extra.ImageLoadUtils

class SwipeCardAdatper(var context: Context) : BaseAdapter() {
    /**
     * Starts empty; callers assign or fill it, and getCount follows its size.
     */
    var itemDatas: ArrayList<FriendBean> = ArrayList()

    override fun getCount(): Int = this.itemDatas.size

    /**
     * Only an empty list yields null; on a non-empty list an out-of-range position still throws.
     */
    override fun getItem(position: Int): FriendBean? =
        if (this.itemDatas.size == 0) null else this.itemDatas[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if(convertView == null){
            // Inflating against the parent with attachToRoot false applies the XML layout params
            // without adding the card yet.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.swipe_card_item,parent,false)!!
        }

        val item = this.itemDatas[position]

        val context = this.context
        val img = convertView.findViewOften(R.id.img) as ImageView
        ImageLoadUtils.displayFind(context, img, item.img_0)

        val nickname = convertView.findViewOften(R.id.findNickname) as TextView
        nickname.text =  item.nickname

        val ageTextView = convertView.findViewOften(R.id.findAge) as TextView
        // The age is followed directly by the common_40_txt string, with no space between them.
        ageTextView.text = item.age + this.context.getString(R.string.common_40_txt)

        // An empty province is overwritten on the FriendBean itself, so the fallback string stays
        // in the data after this bind.
        if(TextUtils.isEmpty(item.province))
            item.province = this.context.getString(R.string.common_219_txt)
        val findLocation = convertView.findViewOften(R.id.findLocation) as TextView
        findLocation.text = item.province

        val findNum = convertView.findViewOften(R.id.beLikeedNum) as TextView
        // An empty like_you count shows as "0".
        findNum.text =  if(TextUtils.isEmpty(item.like_you)) "0" else item.like_you

        val ranking = convertView.findViewOften(R.id.findRanking) as TextView
        // Shows the rank only when it is from 1 to 100: "7" stays "7", while "0", "150" or an
        // empty value show "100+". A non-numeric rank makes toInt throw.
        ranking.text =  if(!TextUtils.isEmpty(item.ranking) && item.ranking.toInt() <= 100 && item.ranking.toInt() != 0) item.ranking else "100+"

        // findAge is fetched again here, and the tag cache returns the same TextView that holds
        // the age text. Sex "1" picks the male background and icon; any other value picks the
        // female ones.
        val findAgeStyle = convertView.findViewOften(R.id.findAge) as TextView
        findAgeStyle.setBackgroundResource(if("1" == item.sex) R.drawable.gender_text_bg_with_rounded_corner_male else R.drawable.gender_text_bg_with_rounded_corner_female)

        val findAgeStyleIco = convertView.findViewOften(R.id.findAge) as TextView
        findAgeStyleIco.setCompoundDrawablesWithIntrinsicBounds(if("1" == item.sex) R.mipmap.gender_indicator_male_white else R.mipmap.gender_indicator_female_white ,0,0,0)
        return convertView
    }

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
}
