/*
 * Shows each route's name and its last station, formatted through a string resource, as list rows,
 * and reports taps through onRouteClick.
 */
package blind.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.transit.RouteViewData
import ru.datapax.yaroslavl.R

class RouteAdapter : RecyclerView.Adapter<RouteAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView; the caller must call a notify method
     * afterwards.
     */
    var routes: List<RouteViewData> = emptyList()
    var onRouteClick: ((RouteViewData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.blind_routes_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val route = routes[position]
        val context = holder.itemView.context
        holder.itemView.findViewById<TextView>(R.id.routeNameLabel).text = route.name
        val lastStationView = holder.itemView.findViewById<TextView>(R.id.lastStationLabel)
        lastStationView.text = context.getString(R.string.blind_routes_station_label, route.toName)
        // The listener is set on every bind, so a recycled row always reports the route it now
        // shows, and nothing happens while onRouteClick is null.
        holder.itemView.setOnClickListener { onRouteClick?.invoke(route) }
    }

    override fun getItemCount(): Int = routes.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
