package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * [SpacingDecoration] with the outer edge first: [edgeSpacing] px before the first and after the
 * last item, [verticalSpacing] px between items.
 */
class SpacingDecoration2(edgeSpacing: Int = 0, verticalSpacing: Int = 0) : RecyclerView.ItemDecoration() {
    private val decoration = SpacingDecoration(verticalSpacing, edgeSpacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        decoration.getItemOffsets(outRect, view, parent, state)
}
