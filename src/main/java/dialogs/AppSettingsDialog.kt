/*
 * A DialogFragment whose title and message are string resource ids stored in its arguments, so
 * they survive recreation. newInstance creates it, and onCreateDialog reads the ids back with
 * requireArguments. The positive button opens the system details screen for this package, and
 * cancel only dismisses the dialog.
 */
package dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import ru.datapax.yaroslavl.R

/**
 * Tells why a permission is needed and offers to open the app's system settings to grant it.
 */
class AppSettingsDialog : DialogFragment() {

    /**
     * requireArguments throws if the dialog was created without newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getInt(TITLE))
            .setMessage(requireArguments().getInt(MESSAGE))
            .setPositiveButton(R.string.app_settings_dlg_open) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        // The ids go into arguments rather than fields because the system recreates fragments with
        // the no-argument constructor and restores only their arguments.
        fun newInstance(@StringRes title: Int, @StringRes message: Int): DialogFragment =
            AppSettingsDialog().apply { arguments = bundleOf(TITLE to title, MESSAGE to message) }
    }
}
