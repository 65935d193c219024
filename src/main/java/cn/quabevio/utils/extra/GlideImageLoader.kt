/*
 * Loads gallery thumbnails for the image picker through Glide.
 */
package cn.quabevio.utils.extra

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import cn.quabevio.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quabevio.imageselecter.inter.ImageLoader

/**
 * 图片选择器的图片加载实现
 */

class GlideImageLoader : ImageLoader {

    /**
     * Images are centre-cropped, with the picker placeholder shown both while loading and on
     * failure. Both the source and the transformed image are cached on disk. The context and image
     * view must not be null.
     */
    override fun displayImage(activity: Activity?, context: Context?, path: String?, galleryImageView: ImageView?, width: Int, height: Int) {

        val options = RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.gallery_pick_photo)
                .error(R.mipmap.gallery_pick_photo)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(context!!)
                .load(path)
                .apply(options)
                .into(galleryImageView!!)
    }

    /**
     * Nothing is cleared here; Glide's cache is left as it is.
     */
    override fun clearMemoryCache() {}
}
