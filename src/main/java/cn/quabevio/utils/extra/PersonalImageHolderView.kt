/*
 * Fills a ConvenientBanner page from string data: createView builds a centre-cropped ImageView and
 * keeps it.
 */
package cn.quabevio.utils.extra

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder

class PersonalImageHolderView : Holder<String> {
    private var imageView: ImageView? = null

    override fun createView(context: Context): View {
        imageView = ImageView(context)
        imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView as ImageView
    }

    /**
     * Loads into the view stored by the latest createView call, so createView must have run first.
     */
    override fun UpdateUI(context: Context, position: Int, data: String) {
        ImageLoadUtils.display(context, imageView, data)
    }
}
