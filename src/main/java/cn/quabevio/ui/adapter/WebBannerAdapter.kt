/*
 * Feeds banner images to a RecyclerView used as a banner. Each holder shows the picture at one
 * BannerBean's pic_url and reports clicks by data index to an optional BannerLayout listener. That
 * listener is read when the click happens, so it may be set before or after binding.
 */
package cn.quabevio.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.quabevio.R
import cn.quabevio.entity.CommunityBean
import cn.quabevio.utils.extra.ImageLoadUtils

import com.example.library.banner.BannerLayout

import java.util.ArrayList

/**
 * des:自定义Adpater
 * APP上的banner
 */
class WebBannerAdapter(context: Context, bannerDataList: ArrayList<CommunityBean.BannerBean>) : RecyclerView.Adapter<WebBannerAdapter.MzViewHolder>() {
    private val mContext: Context
    private val mBannerDataList: ArrayList<CommunityBean.BannerBean>
    private var onBannerItemClickListener: BannerLayout.OnBannerItemClickListener? = null

    fun setOnBannerItemClickListener(onBannerItemClickListener: BannerLayout.OnBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MzViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MzViewHolder(inflater.inflate(R.layout.list_home_banner, parent, false))
    }

    override fun onBindViewHolder(holder: MzViewHolder, position: Int) {
        // The emptiness check keeps the modulo from dividing by zero. The modulo maps a position
        // onto the data, e.g. position 4 with 3 banners gives index 1. Positions below
        // getItemCount pass through unchanged.
        if (mBannerDataList.isNotEmpty()) {
            val myposition = position % mBannerDataList.size
            val url = mBannerDataList[myposition].pic_url
            ImageLoadUtils.display(mContext, holder.imageView, url)
            // The listener is replaced on every bind, so the captured index follows the banner now
            // shown; with no listener registered, a click does nothing.
            holder.imageView?.setOnClickListener{
                if (onBannerItemClickListener != null) {
                    onBannerItemClickListener!!.onItemClick(myposition) }
            }

        }
    }

    override fun getItemCount(): Int {
        return mBannerDataList.size //注意返回真实长度

    }

    class MzViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView?
        init {
            // The layout must hold an ImageView with id image, or this cast fails when the holder
            // is created.
            imageView = itemView.findViewById<View>(R.id.image) as ImageView

        }
    }

    init {
        mContext = context
        mBannerDataList = bannerDataList
    }
}
