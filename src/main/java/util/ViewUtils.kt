/*
 * Static view helpers callable from Java: visibility toggles, dp to pixel conversion, and a guard
 * that logs instead of throwing. The Kotlin extensions at the end route to the same code.
 */
package util

import android.content.res.Resources
import android.util.Log
import android.view.View

object ViewUtils {

    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        // A null view is ignored, and hiding always means GONE.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setGone(view: View?, gone: Boolean) = setVisible(view, !gone)

    @JvmStatic
    fun dpToPx(dp: Int, resources: Resources): Int = util.dpToPx(dp, resources)

    /**
     * Runs a block whose failure must not crash the screen, such as a system service call.
     */
    @JvmStatic
    fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            // Only Exception is caught and logged as a warning; an Error still propagates.
            Log.w("ViewUtils", e)
        }
    }
}

/**
 * Rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, and at density 2 gives 6.5, which
 * becomes 6 px.
 */
fun dpToPx(dp: Int, resources: Resources): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

fun Int.dp(resources: Resources): Int = dpToPx(this, resources)

fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/**
 * Behaves exactly like setVisible: false gives GONE.
 */
fun View.setShown(shown: Boolean) = ViewUtils.setVisible(this, shown)

/**
 * Keeps the view's place in the layout: INVISIBLE, not GONE, when hidden.
 */
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
