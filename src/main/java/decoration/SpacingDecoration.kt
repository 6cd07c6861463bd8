/*
 * Computes each item's offsets from its adapter position, the adapter's item count and the layout
 * manager's orientation.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [spacing] px between the items of a linear list and [edgeSpacing] px before the first
 * and after the last, along the list's orientation.
 */
class SpacingDecoration(private val spacing: Int, private val edgeSpacing: Int = spacing) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // With no adapter, last is -1, so no item gets the trailing edge gap.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Inner gaps are split between neighbours. With spacing 9, an item gets 4 before and 5
        // after, so two neighbours are 5+4=9 apart.
        val before = if (position == 0) edgeSpacing else spacing / 2
        // A single item is both first and last, so it gets edgeSpacing on both sides.
        val after = if (position == last) edgeSpacing else spacing - spacing / 2
        // A missing layout manager, or one that is not linear, counts as vertical.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) outRect.set(before, 0, after, 0) else outRect.set(0, before, 0, after)
    }
}
