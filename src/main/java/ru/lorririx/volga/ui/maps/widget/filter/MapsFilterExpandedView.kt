/*
 * Provides a collapsible route filter panel for the map: a search field whose text is forwarded on
 * each change, a vertical list of matching routes and a horizontal strip of chosen routes. The
 * view reports user actions only through its nullable callbacks, and the owner answers by passing
 * fresh lists to setSearchRoutes and setSelectedRoutes. The expanded flag drives the arrow
 * rotation, the visibility of the input, the results list and the divider, and the strip's top
 * margin, all applied together in updateExpandedState. Setting GONE clears the query and resets
 * the panel to expanded; any other visibility focuses the field and opens the keyboard.
 */
package ru.lorririx.volga.ui.maps.widget.filter

import adapters.SearchRoutesAdapter
import adapters.SelectedRoutesAdapter
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import decoration.SpacingDecoration
import ru.datapax.yaroslavl.R
import app.transit.RouteViewData
import util.KeyboardHelper
import util.ViewUtils

class MapsFilterExpandedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val selectedRoutesAdapter: SelectedRoutesAdapter = SelectedRoutesAdapter()
    private val searchRoutesAdapter: SearchRoutesAdapter = SearchRoutesAdapter()
    /**
     * Starts true, and setVisibility(GONE) sets it back to true, so the panel opens expanded each
     * time it is shown again.
     */
    private var expanded = true

    var onSelectRouteListener: ((RouteViewData) -> Unit)? = null
    var onRemoveRouteListener: ((RouteViewData) -> Unit)? = null
    var onSearchListener: ((String) -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null
    var onVisibilityChanged: ((Boolean) -> Unit)? = null

    /**
     * Created on the first findCachedView call, not at construction.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.maps_filter_expanded_view, this)
        setupRecyclers()
        setupListeners()
        updateExpandedState()
        // Stretches the input's prefix text to the full field height and centers it vertically, so
        // it lines up with the typed text.
        val layout = findCachedView(R.id.routeInput) as TextInputLayout
        val prefixView = layout.prefixTextView
        val params = prefixView.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        prefixView.layoutParams = params
        prefixView.gravity = Gravity.CENTER_VERTICAL
    }

    private fun setupListeners() {
        (findCachedView(R.id.closeButton) as ImageView).setOnClickListener { onCloseClick?.invoke() }
        (findCachedView(R.id.expandButton) as ImageView).setOnClickListener { toggleExpanded() }
        val routeText = findCachedView(R.id.routeText) as TextInputEditText
        routeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit sends the whole current text, so clearing the field sends an empty string.
            override fun afterTextChanged(text: Editable?) {
                onSearchListener?.invoke(text.toString())
            }
        })
    }

    private fun setupRecyclers() {
        val selectedRecycler = findCachedView(R.id.selectedRoutesRecycler) as RecyclerView
        selectedRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The spacings of 8dp and 16dp are handed to SpacingDecoration for the selected strip.
        val space = ViewUtils.dpToPx(8, resources)
        val outerSpace = ViewUtils.dpToPx(16, resources)
        selectedRecycler.addItemDecoration(SpacingDecoration(space, outerSpace))
        selectedRecycler.adapter = selectedRoutesAdapter
        selectedRoutesAdapter.setOnRemoveListener { routeViewData: RouteViewData ->
            onRemoveRouteListener?.invoke(routeViewData)
        }
        val searchRecycler = findCachedView(R.id.searchRecycler) as RecyclerView
        searchRecycler.layoutManager = LinearLayoutManager(context)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.bg_divider_map_filter)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        searchRecycler.addItemDecoration(divider)
        searchRecycler.adapter = searchRoutesAdapter
        // After the chosen route is reported, the query is cleared, and the watcher then passes an
        // empty search to onSearchListener.
        searchRoutesAdapter.setOnSelectListener { routeViewData: RouteViewData ->
            onSelectRouteListener?.invoke(routeViewData)
            val et = findCachedView(R.id.routeText) as TextInputEditText
            et.setText(null)
        }
    }

    private fun updateSelectedTopMargin() {
        // A 12dp gap sits above the selected strip while the panel is expanded, and there is none
        // when it is collapsed.
        val margin = ViewUtils.dpToPx(if (this.expanded) 12 else 0, this.resources)
        val params: ViewGroup.MarginLayoutParams? = (findCachedView(R.id.selectedRoutesRecycler) as RecyclerView)
            .getLayoutParams() as? MarginLayoutParams
        if (params != null) {
            params.topMargin = margin
        }
    }

    /**
     * Brings every child that depends on the flag in line with it, so callers change expanded
     * first and call this afterwards.
     */
    private fun updateExpandedState() {
        val toggleView: ImageView? = findCachedView(R.id.expandButton) as ImageView?
        toggleView?.rotation = (if (this.expanded) 0 else 180).toFloat()

        val layout = findCachedView(R.id.routeInput) as TextInputLayout?
        layout?.isVisible = this.expanded

        val searchRecycler = findCachedView(R.id.searchRecycler) as RecyclerView?
        searchRecycler?.isVisible = shouldShowSearchResults()

        val divider = findCachedView(R.id.selectedRoutesDivider)
        divider?.isVisible = expanded

        updateSelectedTopMargin()
    }

    private fun shouldShowSearchResults(): Boolean {
        // For example, expanded with zero matches keeps the list hidden, and so does any number of
        // matches while collapsed.
        return expanded && searchRoutesAdapter.itemCount > 0
    }

    /**
     * Expanding focuses the field and opens the keyboard, while collapsing only hides the
     * keyboard.
     */
    private fun toggleExpanded() {
        expanded = !expanded
        updateExpandedState()
        if (expanded) {
            val et: TextInputEditText = findCachedView(R.id.routeText) as TextInputEditText
            et.requestFocus()
            KeyboardHelper.showKeyboard(et)
        } else {
            val et: TextInputEditText = findCachedView(R.id.routeText) as TextInputEditText
            KeyboardHelper.hideKeyboard(et)
        }
    }

    /**
     * Replaces the whole result list and checks its visibility again, so an empty list hides the
     * results even while expanded.
     */
    fun setSearchRoutes(routes: List<RouteViewData>) {
        searchRoutesAdapter.setItems(routes)
        searchRoutesAdapter.notifyDataSetChanged()

        val searchRecycler = findCachedView(R.id.searchRecycler) as RecyclerView?
        searchRecycler?.isVisible = shouldShowSearchResults()
    }

    fun setSelectedRoutes(routes: List<RouteViewData>) {
        val selectedRecycler = findCachedView(R.id.selectedRoutesRecycler) as RecyclerView
        // An empty list hides the strip, and the divider shows only when the panel is expanded
        // with at least one route. updateExpandedState later sets the divider from the flag alone.
        selectedRecycler.visibility = if (routes.isNotEmpty()) View.VISIBLE else View.GONE
        val divider: View = findCachedView(R.id.selectedRoutesDivider)!!
        divider.visibility = if (expanded && routes.isNotEmpty()) View.VISIBLE else View.GONE
        selectedRoutesAdapter.setItems(routes)
        selectedRoutesAdapter.notifyDataSetChanged()
    }

    /**
     * Only stores the flag. The children change on the next updateExpandedState, which runs from
     * setVisibility or from the expand button.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.GONE) {
            val et = findCachedView(R.id.routeText) as TextInputEditText?
            et?.setText(null)
            expanded = true
            if (et != null) {
                KeyboardHelper.hideKeyboard(et)
            }
        } else {
            val et = findCachedView(R.id.routeText) as TextInputEditText?
            et?.requestFocus()
            if (et != null) {
                KeyboardHelper.showKeyboard(et)
            }
        }
        // Listeners get true for VISIBLE and also for INVISIBLE; only GONE gives false.
        onVisibilityChanged?.invoke(visibility != View.GONE)
        // Runs after the GONE branch has reset expanded, so a hidden panel is laid out expanded
        // for the next time it is shown.
        updateExpandedState()
    }

    /**
     * Caches child lookups by id. A stored null reads as a miss, so an id with no view is searched
     * again on each call.
     */
    fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var v = cache[id]
        if (v == null) {
            v = findViewById(id)
            cache[id] = v
        }
        return v
    }
}
