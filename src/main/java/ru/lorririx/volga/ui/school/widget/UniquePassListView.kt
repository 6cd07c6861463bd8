/*
 * Rebuilds a vertical list of pass rows from scratch on each setData call. Each row shows the pass
 * name and one status line, and row taps go to the listener set last.
 */
package ru.lorririx.volga.ui.school.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import model.SchoolPass
import ru.datapax.yaroslavl.R
import util.DateFormatter

/**
 * A short list of passes, one row each (a pass listed twice shows once), with its validity, or
 * its price when on sale.
 */
class UniquePassListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: ((SchoolPass) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setPassClickListener(listener: ((SchoolPass) -> Unit)?) {
        this.listener = listener
    }

    fun setData(passes: List<SchoolPass>) {
        removeAllViews()
        // distinctBy keeps the first pass for each id, in list order.
        passes.distinctBy { it.id }.forEach { pass ->
            val row = LayoutInflater.from(context).inflate(R.layout.unique_pass_item, this, false)
            row.findViewById<TextView>(R.id.nameLabel).text = pass.name
            // Expired wins; otherwise the end date is shown, then the amount as a price; with
            // neither, the label is empty.
            row.findViewById<TextView>(R.id.validLabel).text = when {
                pass.isExpired() -> context.getString(R.string.school_pass_expired)
                else -> pass.validTo?.let { context.getString(R.string.school_pass_valid_to, DateFormatter.formatDate(it)) }
                    ?: pass.amount?.let { context.getString(R.string.main_cash_format, it.toDouble()) }
            }
            // The listener is read at tap time, so setting it after setData still reaches the
            // existing rows.
            row.setOnClickListener { listener?.invoke(pass) }
            addView(row)
        }
    }
}
