/*
 * Turns each MessageList.MessageBean of mListData into a message_item row for a ListView. getView
 * reuses the recycled row when one is given and finds its children through getViewByID. It first
 * resets the number badge, the online label and the sex icon. It then fills the avatar, name,
 * content and time according to the item's itemType. System and community notices get fixed icons
 * and titles. Every other type loads the user's avatar and sex icon, and the friend-list type
 * swaps content and time for age and online state. Any field a branch changes must be reset before
 * the when, because rows are recycled.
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
import cn.quabevio.application.App
import cn.quabevio.entity.MessageList
import cn.quabevio.ui.view.emoji.SpanStringUtils
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.getBeforeTime

/**
 * Message centre rows: the latest system notice, interaction, friend request and chat of each
 * friend, or the friends themselves, by itemType (App.ENotifType_*).
 * Chat and friend rows are view type 0 (they have a delete menu), the others type 1.
 */
class MessageListAdapter(var context: Context, var mListData: ArrayList<MessageList.MessageBean>) : BaseAdapter() {

    override fun getCount(): Int {
        return mListData.size
    }

    override fun getItem(position: Int): Any {
        return mListData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Only chat and friend-list items give type 0. ListView recycles rows by type and expects
     * values from 0 to getViewTypeCount() - 1, so this must stay in step with the count of 2
     * above.
     */
    override fun getItemViewType(position: Int): Int {
        val type = mListData[position].itemType
        return if (type == App.ENotifType_Chat || type == App.ENotifType_FriendLists) 0 else 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is, so the resets below are what clear the previous
        // item's state. A new row is inflated without attaching it to parent.
        val itemView = convertView ?: LayoutInflater.from(context).inflate(R.layout.message_item, null)
        val headImageView = itemView.getViewByID<ImageView>(R.id.photo)
        val sexImageView = itemView.getViewByID<ImageView>(R.id.sex)
        val nameTextView = itemView.getViewByID<TextView>(R.id.usernameTextView)
        val contentTextView = itemView.getViewByID<TextView>(R.id.contentTextView)
        val timeTextView = itemView.getViewByID<TextView>(R.id.time)
        val onlineTextView = itemView.getViewByID<TextView>(R.id.onLine)
        val messageNumberTextView = itemView.getViewByID<TextView>(R.id.message_number)
        val item = mListData[position]
        // These three resets undo what a recycled row may carry from a system or friend-list item.
        // The branches below then set them again where needed.
        messageNumberTextView.visibility = View.GONE
        onlineTextView.visibility = View.GONE
        sexImageView.visibility = View.VISIBLE
        // Seconds timestamps are shown as the time since; other forms as they are.
        timeTextView.text = if (item.add_time?.toLongOrNull() != null) getBeforeTime(item.add_time) else item.add_time ?: ""
        // Content goes through SpanStringUtils.getEmotionContent with the target TextView. The
        // friend-list branch below overwrites it with the age text.
        contentTextView.text = SpanStringUtils.getEmotionContent(context, contentTextView, item.content)
        when (item.itemType) {
            App.ENotifType_System, App.ENotifType_Community -> {
                // System and community notices share one branch. The flag picks the icon and the
                // title string for each, and their rows show no sex icon.
                val system = item.itemType == App.ENotifType_System
                headImageView.setImageResource(if (system) R.mipmap.sysmessage else R.mipmap.placeholder_sysmsg)
                nameTextView.text = context.getString(if (system) R.string.common_121_txt else R.string.common_120_txt)
                sexImageView.visibility = View.GONE
            }
            else -> {
                // Any sex other than "1", null included, passes true to displayHead and gets the
                // female sex icon.
                ImageLoadUtils.displayHead(context, headImageView, item.img_top, item.sex != "1")
                sexImageView.setImageResource(if (item.sex == "1") R.mipmap.gender_indicator_male else R.mipmap.gender_indicator_female)
                // Friend-request rows show a fixed title in place of the sender's nickname.
                nameTextView.text = if (item.itemType == App.ENotifType_Friend_Add) context.getString(R.string.common_119_txt) else item.nickname
                if (item.itemType == App.ENotifType_FriendLists) {
                    // Friend-list rows show the age plus a suffix string in place of the content,
                    // and a blank time. Their online text is common_228_txt for "0" and
                    // common_229_txt for any other value.
                    contentTextView.text = item.age.toString() + context.getString(R.string.common_227_txt)
                    onlineTextView.visibility = View.VISIBLE
                    onlineTextView.text = if (item.is_online == "0") context.getString(R.string.common_228_txt) else context.getString(R.string.common_229_txt)
                    timeTextView.text = ""
                }
            }
        }
        return itemView
    }
}
