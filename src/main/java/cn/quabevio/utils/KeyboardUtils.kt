package cn.quabevio.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    fun ShowKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Does nothing unless the view took focus; SHOW_IMPLICIT lets the input method decline.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
