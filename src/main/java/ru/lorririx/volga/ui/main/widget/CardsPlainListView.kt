/*
 * A prompt view whose only job is a click, handled by a CardsPlainClickListener built on this
 * view.
 */
package ru.lorririx.volga.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import ru.datapax.yaroslavl.R

/**
 * The add-card prompt shown while the account has no cards; a tap anywhere on it adds one.
 */
class CardsPlainListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by MainCardsView so that this prompt and the list share one add handler.
     */
    var onAddCardListener: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.cards_plain_list_view, this)
        setOnClickListener(CardsPlainClickListener(this))
    }
}
