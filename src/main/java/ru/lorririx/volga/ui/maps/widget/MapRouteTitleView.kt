/*
 * Shows a route heading in a view that inflates its own layout: a title built from the route's
 * start and end names, and an optional label that names the last station. When the view is built,
 * the MapRouteTitleView styleable attributes set the text color, the text sizes and the label's
 * top margin. setData fills in the texts later. Both paths get their child views through
 * findCachedView.
 */
package ru.lorririx.volga.ui.maps.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.datapax.yaroslavl.R
import app.transit.RouteViewData
import app.transit.StationViewData
import util.SpanFormatter

class MapRouteTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Child views keyed by resource id, filled by findCachedView.
     */
    private val viewCache = HashMap<Int, View?>()

    init {
        LayoutInflater.from(context).inflate(R.layout.map_route_title_view, this)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        applyStyle(context, attrs)
    }

    private fun applyStyle(context: Context, attrs: AttributeSet?) {
        val ta: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.MapRouteTitleView,
            0, 0
        )
        // With no android:textColor attribute, both texts use R.color.textPrimary.
        val color: Int =
            ta.getColor(R.styleable.MapRouteTitleView_android_textColor, ContextCompat.getColor(context, R.color.textPrimary))
        val titleRoute: TextView = findCachedView(R.id.route_title) as TextView
        titleRoute.setTextColor(color)
        val stationLast: TextView = findCachedView(R.id.last_station_label) as TextView
        stationLast.setTextColor(color)
        // A result of 0 means the attribute is absent, so the layout's own size is kept. A value
        // such as 14sp is turned into pixels here and then applied with COMPLEX_UNIT_PX, so it is
        // not scaled a second time.
        val titleSize: Int = ta.getDimensionPixelSize(R.styleable.MapRouteTitleView_mrtTitleTextSize, 0)
        val lastSize: Int = ta.getDimensionPixelSize(R.styleable.MapRouteTitleView_mrtLastStationTextSize, 0)
        if (titleSize > 0) titleRoute.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        if (lastSize > 0) stationLast.setTextSize(TypedValue.COMPLEX_UNIT_PX, lastSize.toFloat())
        // The margin is set only when the label's layout params support margins; otherwise the
        // attribute is ignored.
        val stationLp: MarginLayoutParams? =
            stationLast.getLayoutParams() as? MarginLayoutParams
        if (stationLp != null) {
            stationLp.topMargin = ta.getDimension(R.styleable.MapRouteTitleView_mrtLastStationTopMargin, 0f).toInt()
        }
        // Gives the TypedArray back to the system, so it must not be read after this call.
        ta.recycle()
    }

    @SuppressLint("SetTextI18n")
    fun setData(route: RouteViewData) {
        val tvTitle: TextView = findCachedView(R.id.route_title) as TextView
        // The title is the R.string.tire_separator format filled with fromName and then toName.
        tvTitle.text = getContext().getString(
            R.string.tire_separator,
            route.fromName,
            route.toName
        )
        val format: String = getContext().getString(R.string.route_title_view_last_station_label)
        // The label uses the last station in the list. An empty list or a null or empty name
        // hides it with GONE.
        val last: StationViewData? = route.stations.lastOrNull()
        val lastName: String? = last?.name
        if (!lastName.isNullOrEmpty()) {
            val tvLast: TextView = findCachedView(R.id.last_station_label) as TextView
            tvLast.setVisibility(View.VISIBLE)
            tvLast.setText(SpanFormatter.format(format, lastName))
        } else {
            val tvLast: TextView = findCachedView(R.id.last_station_label) as TextView
            tvLast.setVisibility(View.GONE)
        }
    }

    /**
     * A null result is stored as well, but a stored null reads the same as a miss, so an id with
     * no view is searched again on each call.
     */
    fun findCachedView(id: Int): View? {
        var v: View? = viewCache.get(id)
        if (v == null) {
            v = findViewById<View?>(id)
            viewCache.put(id, v)
        }
        return v
    }
}
