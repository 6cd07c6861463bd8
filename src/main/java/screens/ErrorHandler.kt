/*
 * Shows an error in a plain AlertDialog with an OK button, or drops it when the fragment manager
 * has already saved its state.
 */
package screens

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

/**
 * Shows an error as a dialog, with the fallback text when the error has no message.
 */
class ErrorHandler(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    @StringRes private val fallbackMessage: Int
) {
    fun handle(error: Throwable) {
        // Once state is saved, the error is skipped silently rather than queued.
        if (fragmentManager.isStateSaved) return
        AlertDialog.Builder(context)
            .setMessage(error.message ?: context.getString(fallbackMessage))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
