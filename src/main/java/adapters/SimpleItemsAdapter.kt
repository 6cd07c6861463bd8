/*
 * Base for single-layout lists: subclasses supply bind, and the base inflates rows, binds by
 * position and wires taps.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items, each bound into one row layout; a tap on a row goes to the select listener.
 * Setting items does not refresh the list; the caller notifies the adapter.
 */
abstract class SimpleItemsAdapter<T>(@LayoutRes private val layout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list: List<T> = emptyList()
    private var onSelect: ((T) -> Unit)? = null

    /**
     * The same list object last passed to setItems, exposed read-only.
     */
    val items: List<T> get() = list

    fun setItems(items: List<T>) {
        list = items
    }

    fun setOnSelectListener(listener: (T) -> Unit) {
        onSelect = listener
    }

    /**
     * Checked at tap time, so a subclass can turn taps off without rebinding rows.
     */
    protected open fun isClickable() = true

    abstract fun bind(view: View, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        bind(holder.itemView, item)
        // Each bind replaces the listener, so a recycled row reports the item it shows now.
        holder.itemView.setOnClickListener { if (isClickable()) onSelect?.invoke(item) }
    }

    override fun getItemCount() = list.size
}
