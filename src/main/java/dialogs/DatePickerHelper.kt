package dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import base.Navigator
import java.util.Calendar

/**
 * Small dialogs: a message dialog built with [Builder], whose answer (RESULT_OK or
 * RESULT_CANCELED) goes back through [Navigator.sendResult]; and a date picker, [show].
 */
object DatePickerHelper {

    private const val TITLE = "title"
    private const val MESSAGE = "message"
    private const val POSITIVE = "positive"
    private const val NEGATIVE = "negative"

    class Builder {
        private val args = Bundle()

        fun setTitle(@StringRes title: Int) = apply { args.putInt(TITLE, title) }

        fun setMessage(@StringRes message: Int) = apply { args.putInt(MESSAGE, message) }

        fun setPositiveButton(@StringRes text: Int) = apply { args.putInt(POSITIVE, text) }

        fun setNegativeButton(@StringRes text: Int) = apply { args.putInt(NEGATIVE, text) }

        fun build(): DialogFragment = MessageDialog().apply { arguments = Bundle(args) }
    }

    /**
     * Without a positive button set, the dialog shows OK.
     */
    class MessageDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = requireArguments()
            val builder = AlertDialog.Builder(requireContext())
            args.getInt(TITLE).takeIf { it != 0 }?.let { builder.setTitle(it) }
            args.getInt(MESSAGE).takeIf { it != 0 }?.let { builder.setMessage(it) }
            builder.setPositiveButton(args.getInt(POSITIVE).takeIf { it != 0 } ?: android.R.string.ok) { _, _ ->
                Navigator.sendResult(this, Activity.RESULT_OK)
            }
            args.getInt(NEGATIVE).takeIf { it != 0 }?.let {
                builder.setNegativeButton(it) { _, _ -> Navigator.sendResult(this, Activity.RESULT_CANCELED) }
            }
            return builder.create()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            Navigator.sendResult(this, Activity.RESULT_CANCELED)
        }
    }

    /**
     * Picks a date starting at [initialMillis]; the chosen day keeps that time of day.
     */
    fun show(context: Context, initialMillis: Long, onDateSelected: (Long) -> Unit) {
        val calendar = Calendar.getInstance().apply { timeInMillis = initialMillis }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onDateSelected(calendar.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
