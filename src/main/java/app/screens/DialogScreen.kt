package app.screens

import androidx.fragment.app.DialogFragment

/**
 * A dialog for the screen to show; its answer comes back to the presenter's onActivityResult
 * with requestCode.
 */
class DialogScreen(val dialog: DialogFragment, val tag: String, val requestCode: Int = -1)
