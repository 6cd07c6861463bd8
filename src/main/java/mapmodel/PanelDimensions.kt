package mapmodel

import ru.datapax.yaroslavl.R
import util.ResourceManager

/**
 * Heights of a map panel's bottom sheet in px.
 */
object PanelDimensions {
    fun expanded(rm: ResourceManager): Int = rm.getDimensionPixelSize(R.dimen.map_panel_expanded_height)

    fun collapsed(rm: ResourceManager): Int = rm.getDimensionPixelSize(R.dimen.map_panel_collapsed_height)

    fun peek(rm: ResourceManager): Int = rm.getDimensionPixelSize(R.dimen.map_panel_peek_height)
}
