/*
 * Shows a list of passes in a RecyclerView, with each cell inflated from the layout given to the
 * constructor. setItems replaces the whole list and setShowTransportIcon switches the icon on
 * every cell, and both redraw all rows. setPassClickListener needs no redraw, because each row's
 * click handler reads the listener only when it is tapped.
 */
package md

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import model.SchoolPass
import ru.datapax.yaroslavl.R
import util.setVisible

/**
 * Passes in cells of [itemLayout] (with nameLabel, priceLabel and transportIcon).
 */
class PassAdapter(@LayoutRes private val itemLayout: Int) : RecyclerView.Adapter<PassAdapter.Holder>() {

    private var items: List<SchoolPass> = emptyList()
    private var listener: ((SchoolPass) -> Unit)? = null
    private var showTransportIcon = true

    fun setPassClickListener(listener: ((SchoolPass) -> Unit)?) {
        this.listener = listener
    }

    fun setShowTransportIcon(show: Boolean) {
        showTransportIcon = show
        notifyDataSetChanged()
    }

    fun setItems(items: List<SchoolPass>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val pass = items[position]
        holder.nameLabel.text = pass.name
        // A pass with no amount gets a null price text, so its label is left blank. Otherwise the
        // whole roubles are passed to the format as a double, so 350 is formatted as 350.0.
        holder.priceLabel.text = pass.amount?.let { holder.itemView.context.getString(R.string.main_cash_format, it.toDouble()) }
        holder.transportIcon.setVisible(showTransportIcon)
        // The adapter's listener field is read at tap time, so a listener set or cleared after
        // binding still applies.
        holder.itemView.setOnClickListener { listener?.invoke(pass) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val nameLabel: TextView = view.findViewById(R.id.nameLabel)
        val priceLabel: TextView = view.findViewById(R.id.priceLabel)
        val transportIcon: View = view.findViewById(R.id.transportIcon)
    }
}
