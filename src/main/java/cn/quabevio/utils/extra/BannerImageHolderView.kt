/*
 * Supplies one page of a banner carousel. createView builds a centre-cropped ImageView, and
 * UpdateUI later loads the banner's picture URL into that same view, so createView must run first.
 */
package cn.quabevio.utils.extra

import android.content.Context
import android.view.View
import android.widget.ImageView
import cn.quabevio.entity.CommunityBean
import com.bigkoo.convenientbanner.holder.Holder

class BannerImageHolderView : Holder<CommunityBean.BannerBean> {
    private var imageView: ImageView? = null

    override fun createView(context: Context): View {
        // 你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = ImageView(context)
        imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView!!
    }

    override fun UpdateUI(context: Context, position: Int, data: CommunityBean.BannerBean) {
        ImageLoadUtils.display(context, imageView, data.pic_url)
    }
}
