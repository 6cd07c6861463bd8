/*
 * Fills each search row with the route's name and its start-and-end title; taps and refreshing
 * follow SimpleItemsAdapter's rules.
 */
package adapters

import android.view.View
import android.widget.TextView
import app.transit.RouteViewData
import ru.datapax.yaroslavl.R

/** Routes found by the filter's query: name and ends. */
class SearchRoutesAdapter : SimpleItemsAdapter<RouteViewData>(R.layout.maps_search_route_item) {
    override fun bind(view: View, item: RouteViewData) {
        view.findViewById<TextView>(R.id.routeNameLabel).text = item.name
        view.findViewById<TextView>(R.id.routeTitleLabel).text = item.startEndTitle
    }
}
