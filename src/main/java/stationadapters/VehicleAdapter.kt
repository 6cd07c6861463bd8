/*
 * Binds each route to a row with its name, its destination and the two arrival texts;
 * setSelectable decides what isClickable reports to the base adapter.
 */
package stationadapters

import adapters.SimpleItemsAdapter
import android.view.View
import android.widget.TextView
import app.transit.RouteViewData
import ru.datapax.yaroslavl.R

/** A station's routes with their next arrivals; taps select a route while selectable. */
class VehicleAdapter : SimpleItemsAdapter<RouteViewData>(R.layout.maps_route_item) {
    private var selectable = false

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    override fun isClickable() = selectable

    override fun bind(view: View, item: RouteViewData) {
        view.findViewById<TextView>(R.id.routeNameLabel).text = item.name
        view.findViewById<TextView>(R.id.routeTitleLabel).text = item.toName
        // With no arrivals, both arrival labels are cleared.
        view.findViewById<TextView>(R.id.arrivalLabel).text = item.arrivals?.time
        view.findViewById<TextView>(R.id.arrivalExtraLabel).text = item.arrivals?.extraTime
    }
}
