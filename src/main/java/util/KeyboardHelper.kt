/*
 * Shows and hides the soft keyboard for a view through the system InputMethodManager. When that
 * service cannot be had as an InputMethodManager, both calls do nothing.
 */
package util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {

    fun showKeyboard(view: View) {
        // Focus comes first, because the input method opens for the focused view.
        view.requestFocus()
        inputMethodManager(view)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        inputMethodManager(view)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
}
