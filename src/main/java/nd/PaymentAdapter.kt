/*
 * Lists the ride's payment groups, each row a price label and a pay button. setEnabled and
 * setItems redraw every row. The click handler checks the enabled flag again at tap time, so a tap
 * that comes in before a redraw is still ignored.
 */
package nd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import od.Ride
import ru.datapax.yaroslavl.R

/**
 * The ride's payment groups, each a price and a pay button; disabled, the buttons ignore taps.
 */
class PaymentAdapter : RecyclerView.Adapter<PaymentAdapter.Holder>() {

    private var items: List<Ride.Price> = emptyList()
    /**
     * The flag is shared by all rows, so false greys out every button at once.
     */
    private var enabled = true
    private var listener: ((Ride.Price) -> Unit)? = null

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnItemClickListener(listener: (Ride.Price) -> Unit) {
        this.listener = listener
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        notifyDataSetChanged()
    }

    fun setItems(items: List<Ride.Price>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.ride_payment_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.priceLabel.text = item.text()
        // A payment group without its own button text falls back to the default pay label.
        holder.payButton.text = item.payment.buttonText ?: holder.payButton.context.getString(R.string.ride_payment_btn)
        holder.payButton.isEnabled = enabled
        holder.payButton.setOnClickListener { if (enabled) listener?.invoke(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val priceLabel: TextView = view.findViewById(R.id.priceLabel)
        val payButton: Button = view.findViewById(R.id.payButton)
    }
}
