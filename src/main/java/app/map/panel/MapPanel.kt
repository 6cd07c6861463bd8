/*
 * Holds one panel's view state: its zoom, its expanded flag and its slide offset. The last two are
 * merged into a single dimmed signal for one observer. Work passed to track lives in a
 * CompositeDisposable that onReset and onExit clear; clear leaves it usable, so onResume can track
 * again.
 */
package app.map.panel

import androidx.annotation.IdRes
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import mapmodel.PanelDimensions
import mapmodel.MapStation
import mapmodel.MapVehicle
import util.ResourceManager

/**
 * A state of the map's bottom panel, kept in [PanelStack]. Entering and resuming start it;
 * what it loads through [track] ends when it is reset or exits. A panel may narrow the stations
 * and vehicles the map shows and restyle vehicles.
 */
abstract class MapPanel(@IdRes val panelId: Int, rm: ResourceManager) {

    private val disposables = CompositeDisposable()
    private var dimmedObserver: ((Boolean) -> Unit)? = null
    /**
     * Stays at DEFAULT_ZOOM until setZoom is called.
     */
    private var currentZoom = DEFAULT_ZOOM
    private var expanded = false
    private var offset = 0f

    /**
     * Null means no narrowing; a filter receives the full id-keyed map and returns what the map
     * draws.
     */
    open val stationFilter: ((Map<Long, MapStation>) -> Map<Long, MapStation>)? = null
    open val vehicleFilter: ((Map<String, MapVehicle>) -> Map<String, MapVehicle>)? = null

    /** A style that overrides how the vehicle is drawn; null keeps the default. */
    open fun getVehicleMarkerStyle(vehicle: MapVehicle): MapVehicle.VehicleMarkerStyle? = null

    /**
     * Read from PanelDimensions once, when the panel is constructed, not on each access.
     */
    open val expandedHeight: Int = PanelDimensions.expanded(rm)
    open val collapsedHeight: Int = PanelDimensions.collapsed(rm)
    open val peekHeight: Int = PanelDimensions.peek(rm)

    /** The camera zoom the panel shows its object at. */
    val zoom: Float get() = currentZoom

    fun setZoom(zoom: Float) {
        currentZoom = zoom
    }

    /** Whether the panel's sheet is asked to be expanded (false: collapsed). */
    fun isExpanded() = expanded

    fun setExpanded(expanded: Boolean) {
        // Goes through onExpandedChanged, so both paths notify the observer.
        onExpandedChanged(expanded)
    }

    fun onExpandedChanged(expanded: Boolean) {
        this.expanded = expanded
        notifyDimmed()
    }

    /** The sheet's slide offset, 0 collapsed to 1 expanded. */
    fun setOffset(offset: Float) {
        this.offset = offset
        notifyDimmed()
    }

    /** The map is dimmed while the sheet is expanded; a new observer replaces the last one. */
    fun observeDimmed(observer: (Boolean) -> Unit) {
        dimmedObserver = observer
        // The observer is called at once with the current state, so it does not wait for the next
        // change.
        notifyDimmed()
    }

    private fun notifyDimmed() {
        // Example: collapsed at offset 0.4 gives false; dragged to offset 1.0 gives true even
        // before expanded is set.
        dimmedObserver?.invoke(expanded || offset >= 1f)
    }

    open fun blocksBack(): Boolean = false

    fun track(block: () -> Disposable) {
        disposables.add(block())
    }

    /** Pushed on the stack: starts. */
    open fun onEnter() = onStart()

    open fun onStart() {}

    /** On top again after the panel above was popped: starts again. */
    open fun onResume() = onStart()

    /** Covered or paused: what it loads stops. */
    open fun onReset() = disposables.clear()

    /** Removed from the stack. */
    open fun onExit() = disposables.clear()

    companion object {
        const val DEFAULT_ZOOM = 16f
    }
}
