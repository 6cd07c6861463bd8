/*
 * Binds each selected route's name into a chip row.
 */
package adapters

import android.view.View
import android.widget.TextView
import app.transit.RouteViewData
import ru.datapax.yaroslavl.R

/** The filter's selected routes as chips; a tap on a chip removes it. */
class SelectedRoutesAdapter : SimpleItemsAdapter<RouteViewData>(R.layout.maps_chip_item) {
    /**
     * This is only the select listener under another name, so the caller must drop the route and
     * notify the adapter itself.
     */
    fun setOnRemoveListener(listener: (RouteViewData) -> Unit) = setOnSelectListener(listener)

    override fun bind(view: View, item: RouteViewData) {
        view.findViewById<TextView>(R.id.chipLabel).text = item.name
    }
}
