/*
 * Kotlin extensions for views, toasts and JSON. They are published to Java under one file class,
 * with context-first wrappers for the toasts. The toast functions resolve a resource name to its
 * text the way CommonUtils does, but they build a fresh toast each time.
 */
@file:JvmName("ExtensionsKt")

package cn.quabevio.utils.extra

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.TextView
import android.widget.Toast
import cn.quabevio.application.App
import cn.quabevio.interface_.ClickCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Caches child lookups in a SparseArray kept in this view's tag, so repeat calls skip
 * findViewById. Any other tag object is replaced by the cache. The result is cast to T, so asking
 * for the wrong view type throws at the call site.
 */
inline fun <reified T : View> View.findViewOften(viewId: Int): T {
    val viewHolder: SparseArray<View>
    val tag = tag
    if (tag is SparseArray<*>) {

        viewHolder = tag as SparseArray<View>
    } else {
        viewHolder = SparseArray()
    }
    setTag(viewHolder)
    var childView: View? = viewHolder.get(viewId)
    if (childView == null) {
        childView = findViewById<View>(viewId)
        viewHolder.put(viewId, childView)
    }
    return childView as T
}

fun Context.showToast(msg: String) {
    var text = msg
    val resId = App.instance!!.searchStrIdByName(msg)
    try {
        // Any non-zero id is used, unlike the positive-only check in CommonUtils.
        if (resId != 0)
            text = getString(resId)
        Toast.makeText(
            this,
            text,
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        Log.e("showToast", e.localizedMessage)
    }
}

fun Context.showShortToast(msg: String) {
    var text = msg
    val resId = App.instance!!.searchStrIdByName(msg)
    try {
        if (resId != 0)
            text = getString(resId)
        Toast.makeText(
            this,
            text,
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        Log.e("showToast", e.localizedMessage)
    }
}

fun Context.showToastLong(msg: String) {
    var text = msg
    val resId = App.instance!!.searchStrIdByName(msg)
    try {
        if (resId != 0)
            text = getString(resId)
        Toast.makeText(
            this,
            text,
            Toast.LENGTH_LONG
        ).show()
    } catch (e: Exception) {
        Log.e("showToast", e.localizedMessage)
    }
}

// The same toasts for callers that pass the context first.
@JvmName("showToastIn") fun showToast(context: Context, msg: String) = context.showToast(msg)
@JvmName("showShortToastIn") fun showShortToast(context: Context, msg: String) = context.showShortToast(msg)
@JvmName("showToastLongIn") fun showToastLong(context: Context, msg: String) = context.showToastLong(msg)

/**
 * Scales the view from 1 to 1.1 about its centre over 100 ms. Because fillAfter is false, it snaps
 * back to normal size afterwards. The view is returned so the call can feed a click callback.
 */
fun View.pulseClick(): View {
    val animation =
        ScaleAnimation(
            1f, 1.1f,
            1f, 1.1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
    animation.duration = 100
    AnimationSet(true).apply {
        addAnimation(animation)
        fillAfter = false
        this@pulseClick.startAnimation(this)
    }
    return this
}

/**
 * Replaces any existing click listener; the pulse starts before the wrapped listener runs.
 */
fun View.setOnPulseClickListener(onClickListener: View.OnClickListener) {
    setOnClickListener {
        pulseClick()
        onClickListener.onClick(it)
    }
}

fun View.setOnPulseClickListener(clickCallback: ClickCallback) {
    setOnClickListener {
        clickCallback.onClick(it.pulseClick())
    }
}

inline fun <reified T> String.parseJson(): T {
    // The anonymous TypeToken subclass keeps the full generic type, so targets such as a List of a
    // bean class parse correctly.
    return Gson().fromJson(this, object : TypeToken<T>() {}.type)
}

/** The unread badge: the count, capped at "99+", shown only when there is something unread. */
fun TextView.showUnreadCount(count: Int) {
    text = if (count > 99) "99+" else count.toString()
    visibility = if (count > 0) View.VISIBLE else View.GONE
}
