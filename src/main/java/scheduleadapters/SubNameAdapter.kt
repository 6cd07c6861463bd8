/*
 * Binds each route to a chip labelled with its sub-name, activated when that route is selected.
 */
package scheduleadapters

import adapters.SimpleItemsAdapter
import android.view.View
import android.widget.TextView
import app.transit.RouteViewData
import ru.datapax.yaroslavl.R

/** A group's sub-routes as chips, the selected one activated. */
class SubNameAdapter : SimpleItemsAdapter<RouteViewData>(R.layout.maps_chip_item) {
    override fun bind(view: View, item: RouteViewData) {
        view.findViewById<TextView>(R.id.chipLabel).text = item.subName
        view.isActivated = item.selected
    }
}
