/*
 * Set up by chaining with(activity), the set and bind calls, and finally build(), which hides the
 * keyboard and makes the window resize for it. Every bound view is optional; a missing one turns
 * the matching step into a no-op. Each swap runs as lock, switch, then delayed unlock: the content
 * view is pinned at its current pixel height, the panel or keyboard is swapped, and 200 ms later
 * the saved layout height is put back. The measured keyboard height is kept in SPHelper so the
 * panel can be sized while the keyboard is closed.
 */
package cn.quabevio.ui.view.emoji

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import cn.quabevio.utils.extra.SPHelper

/**
 * Switches between the soft keyboard and the emotion panel below the input: the emotion button
 * toggles the panel, touching the input brings the keyboard back, and back closes the panel.
 * The panel takes the keyboard's height ("soft_input_height"), and the content view keeps its
 * height while the two swap so it does not jump.
 */
class EmotionKeyboard private constructor(private val activity: Activity) {

    private val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    private var emotionView: View? = null
    private var contentView: View? = null
    private var editText: EditText? = null
    /** The content view's own layout height while it is held fixed. */
    private var lockedHeight: Int? = null

    companion object {
        private const val SOFT_INPUT_HEIGHT = "soft_input_height"

        fun with(activity: Activity): EmotionKeyboard = EmotionKeyboard(activity)
    }

    fun setEmotionView(emotionView: View): EmotionKeyboard {
        this.emotionView = emotionView
        return this
    }

    fun bindToContent(contentView: View): EmotionKeyboard {
        this.contentView = contentView
        return this
    }

    fun bindToEditText(editText: EditText): EmotionKeyboard {
        this.editText = editText
        editText.requestFocus()
        // Returning false lets the EditText still handle the touch and place the cursor. Only a
        // release while the panel is showing starts the swap back to the keyboard.
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && emotionView?.isShown == true) {
                lockContentHeight()
                hideEmotionLayout(true)
                unlockContentHeightDelayed()
            }
            false
        }
        return this
    }

    fun bindToEmotionButton(emotionButton: View): EmotionKeyboard {
        emotionButton.setOnClickListener {
            if (emotionView?.isShown == true) {
                lockContentHeight()
                hideEmotionLayout(true)
                unlockContentHeightDelayed()
            } else if (getSoftInputHeight() > 0) {
                lockContentHeight()
                showEmotionLayout()
                unlockContentHeightDelayed()
            } else {
                showEmotionLayout()
            }
        }
        return this
    }

    fun build(): EmotionKeyboard {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        hideSoftInput()
        return this
    }

    /** Back closes an open emotion panel; true when it did. */
    fun interceptBackPress(): Boolean {
        if (emotionView?.isShown == true) {
            hideEmotionLayout(false)
            return true
        }
        return false
    }

    private fun showEmotionLayout() {
        val view = emotionView ?: return
        var height = getSoftInputHeight()
        // With the keyboard hidden the measurement is 0 or less, so the last stored height is used
        // instead. If none was ever stored, the panel keeps its own layout height.
        if (height <= 0) height = SPHelper.instance.getIntValue(SOFT_INPUT_HEIGHT, 0)
        hideSoftInput()
        if (height > 0) view.layoutParams.height = height
        view.visibility = View.VISIBLE
    }

    private fun hideEmotionLayout(showSoftInput: Boolean) {
        emotionView?.visibility = View.GONE
        if (showSoftInput) showSoftInput()
    }

    private fun lockContentHeight() {
        val view = contentView ?: return
        // Only the first lock in a run saves the layout height. A second lock before the delayed
        // unlock runs therefore cannot overwrite it with the pinned pixel value.
        if (lockedHeight == null) lockedHeight = view.layoutParams.height
        view.layoutParams.height = view.height
    }

    private fun unlockContentHeightDelayed() {
        val view = contentView ?: return
        view.postDelayed({
            lockedHeight?.let {
                view.layoutParams.height = it
                view.requestLayout()
            }
            lockedHeight = null
        }, 200L)
    }

    private fun showSoftInput() {
        val input = editText ?: return
        input.requestFocus()
        // The keyboard is requested on a later pass of the view's message queue, after
        // requestFocus has run.
        input.post { inputManager.showSoftInput(input, 0) }
    }

    private fun hideSoftInput() {
        inputManager.hideSoftInputFromWindow(editText?.windowToken ?: activity.window.decorView.windowToken, 0)
    }

    /** Height the soft keyboard now covers, stored for the panel when it is above zero. */
    private fun getSoftInputHeight(): Int {
        val r = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(r)
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        // This is the navigation bar height: the real display height minus the usable one. For
        // example, 2340 real and 2214 usable gives 126; it is zero when the two match.
        val softButtonsBar = if (metrics.heightPixels > usableHeight) metrics.heightPixels - usableHeight else 0
        // The keyboard height is the part of the root view below the visible frame, less the bar.
        // For example, root 2340, visible bottom 1400 and bar 126 give 814; with no keyboard the
        // result is 0 or negative.
        val height = activity.window.decorView.rootView.height - r.bottom - softButtonsBar
        if (height > 0) SPHelper.instance.putIntValue(SOFT_INPUT_HEIGHT, height)
        return height
    }
}
