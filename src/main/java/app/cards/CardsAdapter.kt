package app.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import items.CardItem
import util.ViewUtils
import ru.datapax.yaroslavl.R

class CardsAdapter : RecyclerView.Adapter<CardsAdapter.CardViewHolder>() {

    /**
     * Объект, вызываемый при клике на пункт списка.
     */
    private var onItemClickListener: ((CardItem) -> Unit)? = null

    /**
     * The adapter never calls notify methods itself. Code that changes this list must notify it.
     */
    val cards = mutableListOf<CardItem>()

    override fun getItemCount() = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.main_card_item,
                parent, false
            )
        )

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // The listener is handed over at bind time, so changing it only affects rows bound
        // afterwards.
        holder.bind(cards[position], onItemClickListener)
    }

    /**
     * Устанавливает объект, который будет вызван при клике на пункт списка.
     *
     * @param listener объект, вызываемый при клике на пункт списка. В качестве аргумента принимает
     * [CardItem] элемента, по которому кликнули.
     */
    fun setOnItemClickListener(listener: ((CardItem) -> Unit)?) {
        onItemClickListener = listener
    }

    class CardViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {

        fun bind(card: CardItem, listener: ((CardItem) -> Unit)?) {
            (findViewCached(R.id.numberLabel) as TextView).text = card.number
            (findViewCached(R.id.cashValue) as TextView).text = card.cashValue
            (findViewCached(R.id.passValue) as TextView).text = card.passValue

            ViewUtils.setVisible(findViewCached(R.id.blockedIcon) as ImageView, card.blocked)
            (findViewCached(R.id.cardIcon) as ImageView).setImageResource(card.iconRes)

            // Captures this row's card. A null listener makes the click do nothing.
            itemView.setOnClickListener { listener?.invoke(card) }
        }

        // Кэш найденных view по id, создаётся при первом обращении.
        private var viewCache: HashMap<Int, View?>? = null

        private fun findViewCached(@IdRes id: Int): View? {
            val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
            // A null lookup is not cached, so a missing id is searched again on every call. Found
            // views are stored per holder.
            return cache[id] ?: containerView.findViewById<View>(id).also { cache[id] = it }
        }
    }
}
