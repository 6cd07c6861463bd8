/*
 * Keeps an integer count, one by default, shows it in a label and reports each change to the
 * callback given in setMinCount.
 */
package ru.lorririx.volga.ui.ride

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import ru.datapax.yaroslavl.R

/**
 * A count with minus and plus buttons; the count never goes below the minimum.
 */
class TicketCounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var count = 1
    private var minCount = 1
    private var onChange: ((Int) -> Unit)? = null
    private val countLabel: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.ticket_counter_view, this)
        countLabel = findViewById(R.id.countLabel)
        // Both buttons go through setCount, so minus stops at the minimum and plus has no upper
        // limit.
        findViewById<TextView>(R.id.minusBtn).setOnClickListener { setCount(count - 1) }
        findViewById<TextView>(R.id.plusBtn).setOnClickListener { setCount(count + 1) }
    }

    /**
     * Also pulls the count up to the new minimum and reports it at once: with count 1,
     * setMinCount(2, f) shows 2 and calls f(2).
     */
    fun setMinCount(min: Int, onChange: (Int) -> Unit) {
        minCount = min
        this.onChange = onChange
        setCount(maxOf(count, min))
    }

    /**
     * Clamps, relabels and notifies; before setMinCount, onChange is null, so taps only change the
     * label.
     */
    private fun setCount(value: Int) {
        count = maxOf(value, minCount)
        countLabel.text = count.toString()
        onChange?.invoke(count)
    }
}
