/*
 * Shows one text label per vehicle type code, marks the selected code as activated and reports
 * taps through onTypeClick.
 */
package blind.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.vehicle.VehicleTypeLabels
import ru.datapax.yaroslavl.R

class VehicleTypeAdapter : RecyclerView.Adapter<VehicleTypeAdapter.ViewHolder>() {

    var types: List<Int> = emptyList()
    /**
     * A tap does not change this; the caller sets it and refreshes the list, and null leaves every
     * label unactivated.
     */
    var selectedType: Int? = null
    var onTypeClick: ((Int) -> Unit)? = null

    private val typeLabels = VehicleTypeLabels()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.blind_vehicle_type_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type = types[position]
        val itemView = holder.itemView
        val label = itemView.findViewById<TextView>(R.id.vehicleTypeLabel)
        label.text = typeLabels.label(type)
        // The activated state lets any state selectors on the label style the chosen type.
        label.isActivated = selectedType == type
        // The listener passes the type code, not the adapter position.
        itemView.setOnClickListener { onTypeClick?.invoke(type) }
    }

    override fun getItemCount(): Int = types.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
