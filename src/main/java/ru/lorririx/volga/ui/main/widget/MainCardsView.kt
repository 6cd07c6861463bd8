/*
 * Switches between the card list and the add prompt on each setCards call, and passes the
 * CardsView listeners down to the two child views it inflates from its layout.
 */
package ru.lorririx.volga.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.cards.CardsView
import items.CardItem
import ru.datapax.yaroslavl.R
import util.visible

/**
 * The main screen's transport cards: the list with its add button, or only the add prompt while
 * there are no cards; the info icon calls infoListener.
 */
class MainCardsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), CardsView {

    var infoListener: (() -> Unit)? = null
    private val expandedList: CardsExpandedListView
    private val plainList: CardsPlainListView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.main_cards_view, this)
        // The children come from the inflated layout, so these ids must exist in main_cards_view.
        expandedList = findViewById(R.id.cardsExpandedList)
        plainList = findViewById(R.id.cardsPlainList)
        findViewById<View>(R.id.cardsInfoIcon).setOnClickListener(MainCardsClickListener(this))
    }

    override fun setCards(items: List<CardItem>) {
        expandedList.setCards(items)
        // Exactly one child shows: an empty list shows only the prompt, and any cards show only
        // the list. The list is filled even when empty, so no stale rows remain if it shows again.
        expandedList.visible = items.isNotEmpty()
        plainList.visible = items.isEmpty()
    }

    /**
     * Both children get the same listener, so adding works whichever one is visible.
     */
    override fun setOnAddCardListener(listener: () -> Unit) {
        expandedList.onAddCardListener = listener
        plainList.onAddCardListener = listener
    }

    /**
     * Only the list has rows to click; the prompt takes no item listener.
     */
    override fun setOnItemClickListener(listener: (CardItem) -> Unit) = expandedList.setOnItemClickListener(listener)
}
