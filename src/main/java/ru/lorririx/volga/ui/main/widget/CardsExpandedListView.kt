/*
 * Shows card rows from a CardsAdapter above an add-card button. setCards replaces the rows and
 * setOnItemClickListener swaps the row click handler; the add button's click goes to a
 * CardsExpandedClickListener built on this view.
 */
package ru.lorririx.volga.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.CardsAdapter
import items.CardItem
import ru.datapax.yaroslavl.R

/**
 * The card rows with an add-card button under them.
 */
class CardsExpandedListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set from outside, by MainCardsView for one, and null until then.
     */
    var onAddCardListener: (() -> Unit)? = null
    private val adapter = CardsAdapter()

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.cards_expanded_list_view, this)
        with(findViewById<RecyclerView>(R.id.cardsRecycler)) {
            layoutManager = LinearLayoutManager(context)
            // Qualified because inside with(recycler) a bare adapter would mean the RecyclerView's
            // own property, assigning it to itself.
            adapter = this@CardsExpandedListView.adapter
        }
        findViewById<View>(R.id.addCardButton).setOnClickListener(CardsExpandedClickListener(this))
    }

    /**
     * Clears and refills the adapter's list with the given items, then redraws every row; an empty
     * list leaves no rows.
     */
    fun setCards(items: List<CardItem>) {
        adapter.cards.clear()
        adapter.cards.addAll(items)
        adapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (CardItem) -> Unit) {
        adapter.setOnItemClickListener(listener)
        // Rows take the listener when bound, so the shown ones are bound again.
        adapter.notifyDataSetChanged()
    }
}
