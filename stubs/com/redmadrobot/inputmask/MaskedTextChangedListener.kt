// Stand-in for input-mask-android's MaskedTextChangedListener (com.redmadrobot:input-mask-android),
// which is not served: only installOn(EditText, mask, ValueListener) and ValueListener.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.notation.CaretString
import com.redmadrobot.inputmask.helper.Mask
import java.lang.ref.WeakReference

/**
 * Formats an EditText's text with a mask as the user types, and reports each change.
 */
class MaskedTextChangedListener(
    format: String,
    field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    interface ValueListener {
        /**
         * @param maskFilled every required entry of the mask is filled
         * @param extractedValue the entries typed, without the characters the mask writes
         * @param formattedValue the text as shown
         */
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    private val mask = Mask(format)
    private val field = WeakReference(field)
    private var afterText = ""
    private var caretPosition = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, cursorPosition: Int, before: Int, count: Int) {
        // Deleting writes nothing new, so a deleted written character is not put back at once.
        val isDeletion = before > 0 && count == 0
        val caret = if (isDeletion) cursorPosition else cursorPosition + count
        val result = mask.apply(CaretString(text.toString(), caret), autocomplete = !isDeletion)
        afterText = result.formattedText.string
        caretPosition = result.formattedText.caretPosition
        valueListener?.onTextChanged(result.complete, result.extractedValue, afterText)
    }

    override fun afterTextChanged(edit: Editable?) {
        val view = field.get() ?: return
        if (edit == null || edit.toString() == afterText) return
        view.removeTextChangedListener(this)
        edit.replace(0, edit.length, afterText)
        view.setSelection(caretPosition.coerceIn(0, view.text.length))
        view.addTextChangedListener(this)
    }

    companion object {
        /**
         * Unlike the library's installOn, which also makes the listener the field's focus
         * listener, this stub only adds the text watcher, so focusing the field does not
         * autocomplete it.
         */
        fun installOn(editText: EditText, format: String, valueListener: ValueListener): MaskedTextChangedListener =
            MaskedTextChangedListener(format, editText, valueListener).also { editText.addTextChangedListener(it) }
    }
}
