/*
 * Shows menu items as rows inflated from the given layout; each bind sets icon and title and
 * routes taps to one shared callback. setItems redraws the whole list itself, unlike
 * SimpleItemsAdapter.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuItem
import ru.datapax.yaroslavl.R

/**
 * A list of menu items, each shown as its icon and title in [layoutRes] (ids itemIcon and
 * itemTitle); a tap hands the item to the click callback.
 */
class ItemAdapter<T : MenuItem>(@LayoutRes private val layoutRes: Int) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    private var items: List<T> = emptyList()
    /**
     * Null until setClickCallback is called; while it is null, taps on rows do nothing.
     */
    private var clickCallback: ((T) -> Unit)? = null

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setClickCallback(callback: (T) -> Unit) {
        clickCallback = callback
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<ImageView>(R.id.itemIcon).setImageResource(item.iconRes)
        holder.itemView.findViewById<TextView>(R.id.itemTitle).text = item.title
        // The listener reads clickCallback when the row is tapped, not when it is bound, so a
        // callback set later still applies to rows already on screen.
        holder.itemView.setOnClickListener { clickCallback?.invoke(item) }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
