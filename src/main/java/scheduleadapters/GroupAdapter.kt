/*
 * Binds each route group to a chip, labelled with the group name and activated when the group is
 * selected.
 */
package scheduleadapters

import adapters.SimpleItemsAdapter
import android.view.View
import android.widget.TextView
import app.transit.RouteGroupViewData
import ru.datapax.yaroslavl.R

/** Route groups as chips, the selected one activated. */
class GroupAdapter : SimpleItemsAdapter<RouteGroupViewData>(R.layout.maps_chip_item) {
    override fun bind(view: View, item: RouteGroupViewData) {
        view.findViewById<TextView>(R.id.chipLabel).text = item.name
        view.isActivated = item.selected
    }
}
