/*
 * Shows the flash-call tutorial as an alert dialog and hands the user's choice to
 * Navigator.sendResult. The OK button sends RESULT_OK, the neutral button sends RESULT_DONT_SHOW,
 * and closing the dialog any other way sends nothing from here.
 */
package tutorial

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import base.Navigator
import ru.datapax.yaroslavl.R

/**
 * Explains the sign-in by an incoming call before its permissions are asked. Answers RESULT_OK
 * to go on, or [RESULT_DONT_SHOW] when the user does not want to see it again.
 */
class TutorialScreen : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.flash_call_tutorial_title)
            .setMessage(R.string.flash_call_tutorial_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> Navigator.sendResult(this, Activity.RESULT_OK) }
            .setNeutralButton(R.string.flash_call_tutorial_dont_show) { _, _ -> Navigator.sendResult(this, RESULT_DONT_SHOW) }
            .create()

    companion object {
        // -2 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
        // all three answers apart.
        const val RESULT_DONT_SHOW = -2

        fun newInstance(): DialogFragment = TutorialScreen()
    }
}
