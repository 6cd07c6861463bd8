/*
 * A plain text view whose setData replaces its text with the registration number as given,
 * unformatted.
 */
package ru.lorririx.volga.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A vehicle's registration number.
 */
class RegNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setData(regNumber: String) {
        text = regNumber
    }
}
