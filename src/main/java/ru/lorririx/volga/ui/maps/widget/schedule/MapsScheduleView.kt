/*
 * A vertical widget that shows a station's departure schedule: a horizontal row of route groups,
 * an optional row of sub-routes, a date chooser and a list of hour groups. setData fills all three
 * adapters and wires their select callbacks to private handlers. Those handlers mark the tapped
 * item selected, refresh the row and forward the item to the public listeners. The host then
 * decides whether to reload and call setData again. The date picked in the dialog is kept in
 * selectedDate across setData calls, and only the picker changes it.
 */
package ru.lorririx.volga.ui.maps.widget.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import decoration.SpacingDecoration
import dialogs.DatePickerHelper
import app.transit.RouteGroupViewData
import app.transit.RouteViewData
import java.util.Date
import sc.RouteSchedule
import models.ScheduleData
import ru.datapax.yaroslavl.R
import scheduleadapters.GroupAdapter
import scheduleadapters.ScheduleAdapter
import scheduleadapters.SubNameAdapter
import util.DateFormatter
import util.DateProvider
import util.ViewUtils

class MapsScheduleView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Called after the tapped group has been marked selected in the adapter, so the host sees the
     * new selection already drawn.
     */
    var onSelectGroupListener: ((RouteGroupViewData) -> Unit)? = null
    var onSelectSubNameListener: ((RouteViewData) -> Unit)? = null
    var onSelectDateListener: ((Date) -> Unit)? = null

    private val groupAdapter = GroupAdapter()
    private val subNameAdapter = SubNameAdapter()
    private val scheduleAdapter = ScheduleAdapter()

    /**
     * Starts at DateProvider.now() and is changed only by the date picker callback. setData does
     * not reset it.
     */
    private var selectedDate: Date = DateProvider.now()

    init {
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.maps_schedule_view, this)

        findViewById<RecyclerView>(R.id.vehiclesRecycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            // Same spacing as the sub-name row: 20dp at the row edges and 6dp between items,
            // converted to pixels for this view's resources.
            SpacingDecoration(
                    edgeSpacing = ViewUtils.dpToPx(20, resources),
                    spacing = ViewUtils.dpToPx(6, resources)
            ).also { addItemDecoration(it) }

            adapter = groupAdapter
        }

        findViewById<RecyclerView>(R.id.subNamesRecycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            SpacingDecoration(
                    edgeSpacing = ViewUtils.dpToPx(20, resources),
                    spacing = ViewUtils.dpToPx(6, resources)
            ).also { addItemDecoration(it) }

            adapter = subNameAdapter
        }

        findViewById<RecyclerView>(R.id.scheduleRecycler).apply {
            layoutManager = LinearLayoutManager(context)

            adapter = scheduleAdapter
        }

        setupDateClick()
        updateDateLabel()
    }

    private fun setupDateClick() {
        findViewById<LinearLayout>(R.id.dateLayout).setOnClickListener {
            // The picker opens at the current selection in epoch millis. The host listener is
            // invoked before selectedDate and the label are updated.
            DatePickerHelper.show(context, selectedDate.time, onDateSelected = {
                onSelectDateListener?.invoke(Date(it))
                selectedDate = Date(it)
                updateDateLabel()
            })
        }
    }

    private fun updateGroupSelection(group: RouteGroupViewData) {
        // Selection is decided by equals, so every item equal to the tapped one becomes selected
        // and all others are cleared. The whole row is then rebound.
        groupAdapter.items.forEach { it.selected = it == group }
        groupAdapter.notifyDataSetChanged()
        onSelectGroupListener?.invoke(group)

        // The sub-route row follows the tapped group's withSubRoutes flag. A group without
        // sub-routes toggles that row off through ViewUtils.setVisible.
        ViewUtils.setVisible(findViewById<RecyclerView>(R.id.subNamesRecycler), group.withSubRoutes)
    }

    private fun updateSubNameSelection(subName: RouteViewData) {
        subNameAdapter.items.forEach { it.selected = it == subName }
        subNameAdapter.notifyDataSetChanged()
        onSelectSubNameListener?.invoke(subName)
    }

    private fun updateDateLabel() {
        val dateLabel = findViewById<TextView>(R.id.dateLabel)
        dateLabel.text = DateFormatter.format(selectedDate, context)
    }

    /**
     * A null schedule is treated as still loading: the progress bar is turned on, the date layout
     * is turned off and the list is emptied. The empty label stays off, because null?.isEmpty() ==
     * true is false.
     */
    private fun setScheduleData(schedule: RouteSchedule?) {
        ViewUtils.setVisible(findViewById<ProgressBar>(R.id.progress), schedule == null)
        ViewUtils.setVisible(findViewById<LinearLayout>(R.id.dateLayout), schedule != null)

        scheduleAdapter.setItems(schedule?.hourGroups ?: emptyList())
        scheduleAdapter.notifyDataSetChanged()
        // The empty label is turned on only for a loaded schedule whose hourGroups list is empty.
        ViewUtils.setVisible(findViewById<TextView>(R.id.emptyLabel), schedule?.hourGroups?.isEmpty() == true)

        // Scroll to the first hour group with departures ahead, if any
        schedule?.hourGroups?.indexOfFirst { it.isLeftGroup }?.takeIf { it >= 0 }?.let {
            // indexOfFirst gives -1 when no group has isLeftGroup set, and takeIf drops that
            // value. For groups [false, true, true] the list scrolls to position 1.
            findViewById<RecyclerView>(R.id.scheduleRecycler).scrollToPosition(it)
        }
    }

    private fun setStationsLabels(scheduleData: ScheduleData) {
        // selected is compared with true, so null counts as not selected. With no selected route,
        // or no stations, both labels get null text.
        val selectedRoute = scheduleData.routes?.find { it.selected == true }
        findViewById<TextView>(R.id.fromStationLabel).text = selectedRoute?.stations?.firstOrNull()?.name
        findViewById<TextView>(R.id.toStationLabel).text = selectedRoute?.stations?.lastOrNull()?.name
    }

    /**
     * Meant to be called again on each reload. The select listeners are reattached each time, and
     * null groups or routes become empty rows.
     */
    fun setData(scheduleData: ScheduleData) {
        findViewById<TextView>(R.id.titleLabel).text = scheduleData.station.name

        groupAdapter.setOnSelectListener { updateGroupSelection(it) }
        groupAdapter.setItems(scheduleData.routeGroups ?: emptyList())
        groupAdapter.notifyDataSetChanged()

        subNameAdapter.setOnSelectListener { updateSubNameSelection(it) }
        subNameAdapter.setItems(scheduleData.routes ?: emptyList())
        subNameAdapter.notifyDataSetChanged()

        setScheduleData(scheduleData.schedule)
        setStationsLabels(scheduleData)

        // A missing selectedGroup toggles the sub-route row off.
        ViewUtils.setVisible(findViewById<RecyclerView>(R.id.subNamesRecycler), scheduleData.selectedGroup?.withSubRoutes ?: false)
    }
}
