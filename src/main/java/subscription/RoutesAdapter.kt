/*
 * Shows routes as clickable rows with a name, final stop and vehicle-type icon, and highlights
 * rows whose selected flag is set by using the activated state. Each bind reads the current routes
 * list and reports taps through itemClickListener, so the listener's owner decides what a tap
 * changes.
 */
package subscription

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.transit.RouteViewData
import app.vehicle.VehicleTypeLabels
import ru.datapax.yaroslavl.R

class RoutesAdapter : RecyclerView.Adapter<RoutesAdapter.RouteViewHolder>() {

    private val iconMapper = VehicleTypeLabels()

    /**
     * Assigning a new list does not redraw anything by itself; the owner must notify the adapter
     * afterwards.
     */
    var routes = listOf<RouteViewData>()

    var itemClickListener: ((routeViewData: RouteViewData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.subscription_routes_item, parent, false)

        return RouteViewHolder(view)
    }

    override fun getItemCount() = routes.size

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val item = routes[position]

        with(holder.itemView) {
            findViewById<TextView>(R.id.routeLabel).text = item.name
            findViewById<TextView>(R.id.endStationLabel).text = item.toName
            findViewById<ImageView>(R.id.vehicleTypeIcon).setImageResource(
                    iconMapper.getIconRes(item.vehicleType))
            // The listener is replaced on every bind so that a recycled row reports the item it
            // now shows; while itemClickListener is null, taps do nothing.
            setOnClickListener {
                itemClickListener?.invoke(item)
            }

            setRouteActivated(holder, item.selected)
        }
    }

    /**
     * Activated is set on the row and on both labels one by one, and is cleared again when false,
     * so a recycled row never keeps the previous item's highlight.
     */
    private fun setRouteActivated(holder: RouteViewHolder, isSelected: Boolean) {
        with(holder.itemView) {
            isActivated = isSelected

            val route = findViewById<TextView>(R.id.routeLabel)
            route.isActivated = isSelected

            val finalStop = findViewById<TextView>(R.id.endStationLabel)
            finalStop.isActivated = isSelected
        }
    }

    class RouteViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
