/*
 * Supplies a Glide bitmap transformation and its corner-tag constants. transform paints the source
 * through a shader into a pooled bitmap of the source's size. The result is either one centred
 * circle or a rounded rectangle whose unwanted corners are painted square again. The disk cache
 * key, equals and hashCode all derive from radius and type, so instances with the same settings
 * count as one transformation.
 */
package cn.quabevio.utils.extra

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

const val ALL = "ALL"

const val LEFT_TOP = "LEFT_TOP"

const val RIGHT_TOP = "RIGHT_TOP"

const val LEFT_BOTTOM = "LEFT_BOTTOM"

const val RIGHT_BOTTOM = "RIGHT_BOTTOM"

const val LEFT = "LEFT"

const val RIGHT = "RIGHT"

const val TOP = "TOP"

const val BOTTOM = "BOTTOM"

const val CIRCLE = "CIRCLE"

/**
 * Glide transformation that rounds the corners named by type (one of the tags above) with the
 * given radius in pixels; CIRCLE cuts the largest centred circle.
 */
class RoundCornersTransformation(context: Context, private val radius: Int, private val type: String) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width.toFloat()
        val h = toTransform.height.toFloat()
        // The output keeps the source's size, and outWidth and outHeight are not used.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        if (type == CIRCLE) {
            // For a 200 by 100 source the circle is centred at (100, 50) with radius 50, and
            // radius is ignored.
            canvas.drawCircle(w / 2, h / 2, minOf(w, h) / 2, paint)
        } else {
            val r = radius.toFloat()
            canvas.drawRoundRect(RectF(0f, 0f, w, h), r, r, paint)
            // A single corner tag maps to a list of itself, and a tag matching no constant leaves
            // all four corners squared.
            val rounded = when (type) {
                ALL -> listOf(LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM)
                LEFT -> listOf(LEFT_TOP, LEFT_BOTTOM)
                RIGHT -> listOf(RIGHT_TOP, RIGHT_BOTTOM)
                TOP -> listOf(LEFT_TOP, RIGHT_TOP)
                BOTTOM -> listOf(LEFT_BOTTOM, RIGHT_BOTTOM)
                else -> listOf(type)
            }
            // Corners not asked for are drawn square again.
            if (LEFT_TOP !in rounded) canvas.drawRect(0f, 0f, r, r, paint)
            if (RIGHT_TOP !in rounded) canvas.drawRect(w - r, 0f, w, r, paint)
            // With TOP, r = 20 and a 200 by 100 source, only the two bottom squares are repainted,
            // such as (180, 80) to (200, 100).
            if (LEFT_BOTTOM !in rounded) canvas.drawRect(0f, h - r, r, h, paint)
            if (RIGHT_BOTTOM !in rounded) canvas.drawRect(w - r, h - r, w, h, paint)
        }
        // Detaches the canvas from the result before it is returned.
        canvas.setBitmap(null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * Context is not compared, in line with key() leaving it out.
     */
    override fun equals(other: Any?): Boolean = other is RoundCornersTransformation && other.radius == radius && other.type == type

    override fun hashCode(): Int = key().hashCode()

    private fun key() = "cn.quabevio.RoundCornersTransformation:$radius:$type"
}
