/*
 * Binds a list of chat messages to rows of two layouts, one for the sender side and one for the
 * receiver side, chosen by each message's is_sender flag. getView loads the avatar, then shows
 * either plain or emotion-span text, or a remote image scaled to a fixed width. Heights worked out
 * for loaded images are kept in mHeights by position, so a row that is bound again keeps its image
 * height before the bitmap arrives. Clicks on the avatar and the image go to the two optional
 * listeners, which may be set at any time.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.application.Constants
import cn.quabevio.entity.ChatMessage
import cn.quabevio.ui.view.emoji.SpanStringUtils
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.retrofit.http

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ChatAdapter(var listData: ArrayList<ChatMessage>, var context: Context) : BaseAdapter() {
    internal val TYPE_SENDER = 1
    internal var TYPE_RECEIVER = 2
    /**
     * Maps a list position to the pixel height worked out for its image in onResourceReady; it is
     * filled only by image rows whose bitmap has loaded.
     */
    private var mHeights: MutableMap<Int, Int> = HashMap()

    var mOnImageClickListener: OnImageClickListener? = null
    var mOnAvatarClickListener: OnAvatarClickListener? = null

    fun setOnImageClick(mOnImageClickListener: OnImageClickListener) {
        this.mOnImageClickListener = mOnImageClickListener
    }

    fun setOnAvatarClick(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }

    /**
     * "0" gives the receiver type and every other value, "1" included, gives the sender type, so
     * only the exact string "0" picks the receiver layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (listData[position].is_sender == "0") {
            TYPE_RECEIVER
        } else if (listData[position].is_sender == "1") {
            TYPE_SENDER
        } else {
            TYPE_SENDER
        }
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val itemViewType = getItemViewType(position)
        // A recycled convertView is used as it is; because the list groups recycled views by
        // getItemViewType, it already has the layout that matches this row's type.
        val view = convertView
                ?: LayoutInflater.from(context).inflate(if (TYPE_SENDER == itemViewType) R.layout.chat_item_layout else R.layout.chat_item_layout_nor, null)

        val avatarView = view.findViewById<ImageView>(R.id.headerImageView)
        val chatImageView = view.findViewById<ImageView>(R.id.chatImage)
        val contentTextView = view.findViewById<TextView>(R.id.contentTextView)

        val itemData = listData[position]
        ImageLoadUtils.display(context, avatarView, itemData.img_top)

        // The listener is read at click time, so a listener set after binding still gets the
        // click; with none set the click does nothing.
        avatarView.setOnClickListener { mOnAvatarClickListener?.onAvatarViewClick(avatarView, itemData.uid) }

        // Request is matched here first, so the later text branch that also names Request never
        // runs for it and its content is shown without emotion spans.
        if (itemData.type == App.ENotifPlayContentType_Request) {
            contentTextView.visibility = View.VISIBLE
            chatImageView.visibility = View.GONE
            contentTextView.text = itemData.content
        } else if (itemData.type == App.ENotifChatContentType_Image) {
            contentTextView.visibility = View.GONE
            chatImageView.visibility = View.VISIBLE

            // content holds only the tail of the path; the full URL is http followed by "attms/"
            // and that value.
            Glide.with(context).asBitmap().load(http + "attms/" + itemData.content).listener(object : RequestListener<Bitmap> {

                override fun onResourceReady(bitmap: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Width is a third of the screen after four margins; with screenWidth 1080 and
                    // picMargin 12 that is (1080 - 48) / 3 = 344, and a 688x400 bitmap gives scale
                    // 0.5 and height 200.
                    var imgWidth = (Constants.screenWidth - context.resources.getDimensionPixelSize(R.dimen.picMargin) * 4) / 3
                    val scale = imgWidth.toDouble() / bitmap.width
                    var imgHeight = (scale * bitmap.height).toInt()
                    mHeights[position] = imgHeight;
                    Log.d("imageView", imgHeight.toString() + " " + imgWidth.toString())
                    chatImageView.layoutParams.height = imgHeight
                    chatImageView.layoutParams.width = imgWidth
                    // Returning false lets Glide go on and put the bitmap into chatImageView.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    // Returning false leaves the failure to Glide's own handling; no height is
                    // stored, so the row keeps its current size.
                    return false
                }
            }).into(chatImageView)
        } else if (itemData.type == App.ENotifChatContentType_Text || itemData.type == App.ENotifPlayContentType_Request
                || itemData.type == App.ENotifPlayContentType_Agree || itemData.type == App.ENotifPlayContentType_Refuse
                || itemData.type == App.ENotifPlayContentType_Busy || itemData.type == App.ENotifPlayContentType_Cancel) {
            contentTextView.visibility = View.VISIBLE
            chatImageView.visibility = View.GONE
            contentTextView.text = SpanStringUtils.getEmotionContent(context, contentTextView, itemData.content)
        }

        // Applies the stored height on every bind, so a recycled image row is sized before Glide
        // calls back; only the height is restored here, not the width.
        if (mHeights.containsKey(position)) {
            var layoutParams = chatImageView.layoutParams
            layoutParams.height = mHeights[position]!!
        }

        chatImageView.setOnClickListener {
            if (mOnImageClickListener != null)
                // Passes the raw content value, not the full URL that was loaded above.
                mOnImageClickListener?.onImageClick(chatImageView, itemData.content)
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return listData[position]
    }

    override fun getCount(): Int {
        return listData.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // The view types in use are 1 and 2, and both must stay below this count.
        return 3
    }

    interface OnImageClickListener {
        fun onImageClick(view: View, url: String)
    }

    interface OnAvatarClickListener {
        fun onAvatarViewClick(view: View, uid: String)
    }
}
