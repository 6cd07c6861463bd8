/*
 * Keeps the map panels as a stack whose top panel is the active one, and calls each panel's
 * lifecycle hooks as it is pushed, covered, uncovered or removed. push and pop publish the top
 * panel's id through topPanelId and bind the top panel's dimmed callback to dimmed. Station
 * filters, vehicle filters and marker styles are resolved over the whole stack, and the panel
 * nearest the top wins. After replaceWith, keepBaseState stops pop and removeStatesOfType from
 * removing the bottom panel.
 */
package app.map.panel

import androidx.lifecycle.MutableLiveData
import util.LiveEvent
import mapmodel.MapStation
import mapmodel.MapVehicle
import java.util.Stack

class PanelStack {

    private val platesStack = Stack<MapPanel>()
    val backEvents = LiveEvent<Unit>()
    private val topPanelIdLiveData = MutableLiveData<Int>()
    private val dimmedLiveData = MutableLiveData<Boolean>()
    private var keepBaseState = false
    private var lastOffset: Float = 0f

    val topPanelId: MutableLiveData<Int> get() = topPanelIdLiveData
    val dimmed: MutableLiveData<Boolean> get() = dimmedLiveData

    // Number of states at the bottom of the stack that must not be removed
    private fun getBaseStateDepth(pop: Boolean) = if (keepBaseState && !pop) 1 else 0

    val topState: MapPanel? get() = if (!platesStack.isEmpty()) platesStack.peek() else null

    /**
     * index counts every original position, removed items included, so with keepBaseState the
     * panel at position 0 stays even when it has the same class as state.
     */
    private fun removeStatesOfType(state: MapPanel) {
        val iterator = platesStack.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (index >= getBaseStateDepth(false) && item.javaClass == state.javaClass) {
                iterator.remove()
            }
            index++
        }
    }

    private fun bindTopState() {
        topState?.apply { observeDimmed { dimmedLiveData.setValue(it) } }
    }

    /**
     * getBaseStateDepth(true) is 0, so popTo(true) empties the stack. Popped panels get onExit,
     * but the new top does not get onResume.
     */
    fun popTo(saveBase: Boolean) {
        while (platesStack.size > getBaseStateDepth(saveBase)) platesStack.pop().onExit()
    }

    /**
     * Applies the last non-null filter in stack order, which is the one nearest the top; with no
     * filter the map comes back unchanged.
     */
    fun filterStations(stations: Map<Long, MapStation>): Map<Long, MapStation> =
        platesStack.mapNotNull { it.stationFilter }.lastOrNull()
            ?.let { it(stations) } ?: stations

    fun filterVehicles(vehicles: Map<String, MapVehicle>): Map<String, MapVehicle> =
        platesStack.mapNotNull { it.vehicleFilter }.lastOrNull()
            ?.let { it(vehicles) } ?: vehicles

    // The style of the top state wins
    fun getVehicleMarkerStyle(vehicle: MapVehicle) = platesStack.fold(
        null as MapVehicle.VehicleMarkerStyle?, { _, panel -> panel.getVehicleMarkerStyle(vehicle) }
    )

    fun pop() {
        if (platesStack.size > getBaseStateDepth(false)) {
            platesStack.pop().onExit()
            topState?.let {
                topPanelIdLiveData.setValue(it.panelId)
                bindTopState()
                it.onResume()
            }
        }
    }

    fun pauseTop() {
        topState?.onReset()
    }

    fun resumeTop() {
        bindTopState()
        topState?.onStart()
    }

    fun setTopExpanded(expanded: Boolean) {
        topState?.onExpandedChanged(expanded)
    }

    /**
     * Returns true without firing when the top panel blocks back. Otherwise it fires backEvents
     * and leaves the popping to its observers.
     */
    fun canPopBack(): Boolean {
        if (topState?.blocksBack() == true) return true
        if (platesStack.size > getBaseStateDepth(false)) {
            backEvents.fire()
            return true
        }
        return false
    }

    fun push(state: MapPanel) {
        topState?.onReset()
        removeStatesOfType(state)
        platesStack.add(state)
        topPanelIdLiveData.setValue(state.panelId)
        bindTopState()
        setOffset(lastOffset)
        state.onEnter()
    }

    /**
     * After replaceWith(A) then push(B), one pop leaves A and a second pop does nothing.
     */
    fun replaceWith(state: MapPanel) {
        popTo(true)
        keepBaseState = true
        push(state)
    }

    fun setOffset(offset: Float) {
        lastOffset = offset
        platesStack.forEach { it.setOffset(offset) }
    }

}
