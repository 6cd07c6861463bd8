/*
 * Displays a horizontal row of service tiles, each with a title, an icon and a two-colour diagonal
 * gradient, and reports taps through onItemClick. The items and onItemClick properties keep their
 * own backing values and push each assignment into the private adapter. The adapter holds the list
 * and listener actually used for binding. Tile click lambdas read the adapter's listener only when
 * tapped, so a listener set later still reaches tiles already on screen. ServiceItem is a sealed
 * set of tiles, each carrying a screen and an optional analytics event name.
 */
package ru.lorririx.volga.ui.main.widget

import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screens.Screen
import app.screens.TutorialLink
import decoration.SpacingDecoration
import util.dp
import ru.datapax.yaroslavl.R
import android.content.Context

class MainServicesView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val adapter = ServicesAdapter()
    /**
     * Starts as the adapter's empty list. Each assignment replaces the adapter's list, and the
     * getter returns this backing field rather than querying the adapter.
     */
    var items: List<MainServicesView.ServiceItem> = adapter.itemsList
        set(value) {
            field = value
            adapter.setItemsAndRefresh(value)
            adapter.notifyDataSetChanged()
        }
    /**
     * Starts null because the adapter has no listener yet. Each assignment is handed to the
     * adapter, and bound tiles read it on click.
     */
    var onItemClick: Function1<MainServicesView.ServiceItem, Unit>? = adapter.itemClickListener
        set(value) {
            field = value
            adapter.setOnItemClickListener(value)
        }

    init {
        View.inflate(context, R.layout.main_services_view, this)

        // With clipping turned off, child content can draw into the 4dp vertical padding instead
        // of being cut off at it.
        setPadding(0, 4.dp(resources), 0, 4.dp(resources))
        clipToPadding = false
        clipChildren = false
        orientation = LinearLayout.VERTICAL

        with(findViewById<RecyclerView>(R.id.servicesRecycler)) {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Passes 4dp as the spacing value and 12dp as the edge spacing value to the
            // decoration.
            addItemDecoration(SpacingDecoration(spacing = 4.dp(context.resources), edgeSpacing = 12.dp(context.resources)))
            // The qualified name picks the outer view's adapter field, not the RecyclerView's own
            // adapter property that is being assigned here.
            adapter = this@MainServicesView.adapter
        }
    }

    private class ServicesAdapter : RecyclerView.Adapter<ServicesAdapter.ServiceViewHolder>() {
        /**
         * Null until MainServicesView assigns onItemClick. Until then, a tap does nothing.
         */
        private var onItemClick: ((MainServicesView.ServiceItem) -> Unit)? = null

        private var items: List<MainServicesView.ServiceItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.main_services_item, parent, false)
            return ServiceViewHolder(view)
        }

        override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
            val ctx = holder.itemView.context
            val item = items[position]

            holder.itemView.run {
                findViewById<TextView>(R.id.serviceLabel).setText(item.titleRes)
                findViewById<ImageView>(R.id.serviceIcon)
                        .setImageResource(item.iconRes)
                // The listener is set again on every bind, so a recycled view always reports the
                // item currently at its position.
                setOnClickListener { onItemClick?.invoke(item) }

                // A new gradient is built on each bind from the item's two colour resources. It
                // runs from bottom-left to top-right with 12dp rounded corners.
                val gradient = GradientDrawable(
                        GradientDrawable.Orientation.BL_TR,
                        intArrayOf(ContextCompat.getColor(ctx, item.gradientStart), ContextCompat.getColor(ctx, item.gradientEnd))
                ).apply {
                    cornerRadius = 12.dp(resources).toFloat()
                }
                findViewById<LinearLayout>(R.id.serviceLayout)
                        .background = gradient
            }
        }

        override fun getItemCount(): Int = items.size

        fun setOnItemClickListener(listener: Function1<MainServicesView.ServiceItem, Unit>?) {
            onItemClick = listener
        }

        /**
         * The whole list is swapped and every tile rebinds, with no diff between the old and new
         * lists.
         */
        fun setItemsAndRefresh(value: List<MainServicesView.ServiceItem>) {
            items = value
            notifyDataSetChanged()
        }

        val itemsList: List<MainServicesView.ServiceItem>
            get() = items

        val itemClickListener: Function1<MainServicesView.ServiceItem, Unit>?
            get() = onItemClick

        class ServiceViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * link is the screen carried for the click handler and may be null. analyticsEvent stays null
     * for tiles that pass none, such as TariffsServiceItem.
     */
    sealed class ServiceItem(
            @StringRes val titleRes: Int,
            @DrawableRes val iconRes: Int,
            @ColorRes val gradientStart: Int,
            @ColorRes val gradientEnd: Int,
            val link: Screen<*>?,
            val analyticsEvent: String? = null
    ) {
        /**
         * This is a class rather than an object because the news URL is supplied per instance and
         * wrapped in a UrlScreen.
         */
        class NewsServiceItem(url: String) : MainServicesView.ServiceItem(
                R.string.main_region_news_title,
                R.drawable.ic_region_news,
                R.color.bg_tutorial_news_1,
                R.color.bg_tutorial_news_2,
                Screen.UrlScreen(url),
                "telegram_news_btn_click"
        )

        object BlindServiceItem : MainServicesView.ServiceItem(
                R.string.menu_blind,
                R.drawable.ic_blind,
                R.color.bg_tutorial_blind_1,
                R.color.bg_tutorial_blind_2,
                Screen.BlindRoutesListScreen,
                "services_screen_blind_version_btn_click"
        )

        object TariffsServiceItem : MainServicesView.ServiceItem(
                R.string.menu_tariffs,
                R.drawable.ic_tariffs,
                R.color.bg_tutorial_tariffs_1,
                R.color.bg_tutorial_tariffs_2,
                Screen.TariffsScreen
        )

        object BmsServiceItem : MainServicesView.ServiceItem(
                R.string.main_bms_title,
                R.drawable.ic_bms,
                R.color.bg_tutorial_cashback_1,
                R.color.bg_tutorial_cashback_2,
                Screen.TutorialScreen,
                "sacvoyage_btn_click"
        )

        /**
         * Unlike the other objects, its screen comes from calling TutorialLink().screen(). That
         * call runs once, when the object is first initialised.
         */
        object OdnakassaServiceItem : MainServicesView.ServiceItem(
                R.string.main_odnakassa_title,
                R.drawable.ic_main_odnakassa,
                R.color.bg_tutorial_odnakssa_1,
                R.color.bg_tutorial_odnakssa_2,
                TutorialLink().screen(),
                "odnakassa_screen_open"
        )
    }
}
