/*
 * Binds a list of Interaction records to rows of an adapter-backed list, choosing which fields
 * fill each row by the record's type string. Type "3" rows show the reply's avatar, nickname and
 * text, with the comment text underneath. Other types show the record's own author, plus either a
 * text snippet or a cropped image. Tapping a row opens a detail screen picked by the same type.
 * Count, item and id are all read from mListData at call time.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.entity.Interaction
import cn.quabevio.ui.activity.FeedDetailActivity
import cn.quabevio.ui.activity.SecondaryCommentsActivity
import cn.quabevio.utils.extra.getBeforeTime
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.isEmpty

import java.util.ArrayList

class InteractionAdapter(var context: Context, var mListData: ArrayList<Interaction>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var itemView = convertView
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A recycled convertView is reused as is, so every branch below must set each view it
        // relies on, including visibility.
        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.interaction_item_layout, null)
        }

        val itemLayout = itemView!!.findViewById<LinearLayout>(R.id.itemLayout)

        val headImageView = itemView.getViewByID<ImageView>(R.id.headImage)
        val nickTextView = itemView.getViewByID<TextView>(R.id.nickTextView)
        val timeTextView = itemView.getViewByID<TextView>(R.id.timeTextView)
        val contentTextView = itemView.getViewByID<TextView>(R.id.contentTextView)
        val typeTextView = itemView.getViewByID<TextView>(R.id.typeTextView)
        val contentImageView = itemView.getViewByID<ImageView>(R.id.contentImg)
        val itemData = mListData[position]
        // Type "3" draws from the reply_* fields rather than the record's own author fields.
        if (itemData.type == "3") {
            ImageLoadUtils.displayHead(context, headImageView, itemData.reply_img_top)
            nickTextView.text = itemData.reply_nickname
            contentTextView.text = itemData.reply_content
            typeTextView.text = itemData.comment_content
            typeTextView.visibility = LinearLayout.VISIBLE
            // Visibility is set in both branches because a recycled row may still show the image
            // or text from its previous type.
            contentImageView.visibility = LinearLayout.GONE
        } else {
            ImageLoadUtils.displayHead(context, headImageView, itemData.img_top)
            // Type "1" shows the fixed string resource instead of comment_content; every other
            // non-"3" type shows comment_content.
            if (itemData.type == "1") {
                contentTextView.text = context.getString(R.string.common_283_txt)
            } else {
                contentTextView.text = itemData.comment_content
            }
            // When other_img_0 counts as empty, the text snippet shows and the image hides;
            // otherwise the image is loaded and the snippet is hidden.
            if (itemData.other_img_0.isEmpty()){
                typeTextView.text = itemData.content
                typeTextView.visibility = LinearLayout.VISIBLE
                contentImageView.visibility = LinearLayout.GONE
            }else{
                typeTextView.visibility = LinearLayout.GONE
                contentImageView.visibility = LinearLayout.VISIBLE
                ImageLoadUtils.displayCrop(context,contentImageView,itemData.other_img_0)

            }

            nickTextView.text = itemData.nickname
        }
        // add_time is shown in relative form through getBeforeTime.
        timeTextView.text = itemData.add_time.getBeforeTime()
        // The listener is reattached on every bind, so the captured itemData always matches this
        // position even when the row is recycled.
        itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Types "1" and "2" open the post by post_id; type "3" opens the comment thread by
                // comment_id; any other type does nothing on tap.
                if (itemData.type == "1" || itemData.type == "2") {
                    context.startActivity(
                        Intent(context, FeedDetailActivity::class.java).putExtra(
                            "post_id",
                            itemData.post_id
                        )
                    )
                } else if (itemData.type == "3") {
                    context.startActivity(
                        Intent(context, SecondaryCommentsActivity::class.java).putExtra(
                            "comment_id", itemData.comment_id
                        ).putExtra(
                            "c_uid", ""
                        )
                    )
                }
            }
        })
        return itemView
    }

    override fun getItem(position: Int): Any {
        return mListData[position]
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the record's hashCode rather than its position, so two equal records
        // report the same id.
        return mListData[position].hashCode().toLong()
    }

    override fun getCount(): Int {
        return mListData.size
    }

}
