/*
 * Loads images into ImageView instances through Glide, and every entry point follows the same
 * steps: reject a null view with IllegalArgumentException, build the model, choose RequestOptions,
 * then start the load. For server images, the name is turned into a full address by prefixing the
 * shared http base and "attms/". An empty name is passed on without a prefix. The local variants
 * take their source as given. Every variant uses Priority.HIGH and DiskCacheStrategy.ALL; they
 * differ only in scaling, placeholder and error drawables, and rounded corners.
 */
package cn.quabevio.utils.extra

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import cn.quabevio.R
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.utils.retrofit.http

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * All members live in the companion object, so callers use ImageLoadUtils.display(...) and the
 * like without creating an instance.
 */
class ImageLoadUtils {

    companion object {

        /**
         * Uses fitCenter, so the whole image fits inside the view with its aspect ratio kept. It
         * sets no placeholder, only gallery_pick_photo as the error drawable.
         */
        fun display(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            // For example, url "a/b.jpg" becomes http + "attms/a/b.jpg", while url "" stays "" and
            // gets no base prefix.
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().fitCenter().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide.with(context).load(mStr).apply(options).into(imageView)
        }

        /**
         * Same pipeline as display, but it adds default_no_photo as a placeholder shown while the
         * request is running.
         */
        fun displayRanking(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().fitCenter().placeholder(R.mipmap.default_no_photo).error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * No scale option is set here, so into(imageView) falls back on the view's own scaleType
         * when it picks a transformation.
         */
        fun displayAdv(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * placeholder_sysmsg serves as both the placeholder and the error drawable, so a failed
         * load looks the same as a pending one.
         */
        fun displayPost(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().placeholder(R.mipmap.placeholder_sysmsg).error(R.mipmap.placeholder_sysmsg).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * centerCrop fills the whole view and cuts off whatever overflows, unlike the fitCenter
         * variants.
         */
        fun displayCrop(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().centerCrop().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * Picks the fallback drawable from the locally stored user info field "sex": the value "2"
         * gives placeholder_woman, and any other value gives placeholder_man. The field is read
         * twice, once for the placeholder and once for the error drawable.
         */
        fun displayHead(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr: String? = if (url == "") {
              ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().centerCrop().placeholder(if(getLocalUserInfoField("sex")=="2")R.mipmap.placeholder_woman else R.mipmap.placeholder_man).error(if(getLocalUserInfoField("sex")=="2")R.mipmap.placeholder_woman else R.mipmap.placeholder_man).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * The caller passes the choice directly: true gives placeholder_woman and false gives
         * placeholder_man. sex!! throws NullPointerException if sex is null, and it smart-casts
         * sex so the second if can use it unwrapped.
         */
        fun displayHead(context: Context, imageView: ImageView?, url:String?,sex:Boolean?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr: String = if (url == "") {
               ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().centerCrop().placeholder(if(sex!!)R.mipmap.placeholder_woman else R.mipmap.placeholder_man).error(if(sex)R.mipmap.placeholder_woman else R.mipmap.placeholder_man).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * Uses centerCrop with placeholder_sysmsg as both the placeholder and the error drawable.
         */
        fun displayFind(context: Context, imageView: ImageView?, url:String?) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().centerCrop().placeholder(R.mipmap.placeholder_sysmsg).error(R.mipmap.placeholder_sysmsg).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * This overload takes a non-null url. mRadius and type are handed unchanged to
         * RoundCornersTransformation, which is built with the same context.
         */
        fun display(context: Context, imageView: ImageView?, url:String, mRadius:Int, type:String) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val mStr = if (url == "") {
                ""
            } else {
                http + "attms/" + url
            }
            val options = RequestOptions().centerCrop().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).transform(RoundCornersTransformation(context, mRadius, type)).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(mStr).apply(options).into(imageView)
        }
        /**
         * The url is loaded exactly as given, with no server prefix, so it must be something Glide
         * can resolve by itself, such as a local path or a full URI.
         */
        fun displayLocal(context: Context, imageView: ImageView?, url:String) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val options = RequestOptions().centerCrop().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(url).apply(options).into(imageView)

        }
        /**
         * Takes a complete address with no "attms/" prefix. It sets no scale option, so the view's
         * scaleType decides the fit.
         */
        fun displayRemote(context: Context, imageView: ImageView?, url:String) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val options = RequestOptions().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(url).apply(options).into(imageView)

        }
        /**
         * Loads a Drawable that is already in memory. It keeps centerCrop and the same error
         * drawable as the path-based displayLocal.
         */
        fun displayLocal(context: Context, imageView: ImageView?, drawable: Drawable) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val options = RequestOptions().centerCrop().error(R.mipmap.gallery_pick_photo).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(drawable).apply(options).into(imageView)

        }
    }
}
