package mapscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.screens.BackHandler
import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.mapview.MapView
import mapmodel.StationMarker
import mapmodel.MapVehicle
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.maps.widget.MapRouteTitleView
import ru.lorririx.volga.ui.maps.widget.filter.MapsFilterExpandedView
import ru.lorririx.volga.ui.maps.widget.schedule.MapsScheduleView
import ru.lorririx.volga.ui.maps.widget.station.MapsStationView
import ru.lorririx.volga.ui.maps.widget.vehicle.MapsVehicleView
import util.ViewUtils

/**
 * The map with its panels, driven by the hosting [MapsActivity]'s presenter. Back closes the
 * schedule, then pops the panels, before the screen is left.
 */
class MapsFragment : Fragment(), BackHandler {

    private val presenter: MapsPresenter? get() = (activity as? MapsActivity)?.getPresenter()
    private val stationObjects = mutableListOf<MapObject>()
    private val vehicleObjects = mutableListOf<MapObject>()
    private val overviewObjects = mutableListOf<MapObject>()
    private val routeLineObjects = mutableListOf<MapObject>()

    private val tapListener = MapObjectTapListener { mapObject, _ ->
        when (val data = mapObject.userData) {
            is StationMarker -> presenter?.onStationTap(data.id)
            is MapVehicle -> presenter?.onVehicleTap(data.id)
        }
        true
    }

    /** Held here: the map keeps its listeners weakly. */
    private var cameraListener: CameraListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.maps_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val p = presenter ?: return
        val map = view.findViewById<MapView>(R.id.mapView).map
        cameraListener = CameraListener { _, _, _, finished -> if (finished) p.onAreaChanged(map.area()) }
            .also { map.addCameraListener(it) }
        bindPanels(view, p)
        bindFilter(view, p)

        p.stationsLiveData.observe(viewLifecycleOwner, Observer { stations ->
            replace(map, stationObjects, stations.map { it.point to it }) { (it as StationMarker).icon to IconStyle() }
        })
        p.vehiclesLiveData.observe(viewLifecycleOwner, Observer { vehicles ->
            val styles = vehicles.associate { (vehicle, style) -> vehicle to style }
            replace(map, vehicleObjects, vehicles.map { it.first.point to it.first }) { styles.getValue(it as MapVehicle).run { image to style } }
        })
        p.moveCamera.observe(viewLifecycleOwner, Observer {
            map.move(it.position, Animation(Animation.Type.SMOOTH, it.duration), null)
        })
        p.routeOverviewLiveData.observe(viewLifecycleOwner, Observer { overview ->
            drawLines(map, overviewObjects, overview.paths.map { it.points })
            (listOfNotNull(overview.startMarker, overview.finishMarker) + overview.stopMarkers).forEach {
                overviewObjects += map.mapObjects.addPlacemark(it.point, it.image, it.style)
            }
        })
        p.setSearchPaths(MapsActivity.getSearchPaths(arguments))
        val start = p.routeOverviewLiveData.value?.startMarker?.point
            ?: MapsActivity.getStation(arguments)?.let { Point(it.lat, it.lng) }
            ?: Point(getString(R.string.map_start_lat).toDouble(), getString(R.string.map_start_lng).toDouble())
        map.move(CameraPosition(start, START_ZOOM, 0f, 0f))
    }

    private fun bindPanels(view: View, p: MapsPresenter) {
        val stationView = view.findViewById<MapsStationView>(R.id.stationView)
        val scheduleView = view.findViewById<MapsScheduleView>(R.id.scheduleView)
        val vehicleView = view.findViewById<MapsVehicleView>(R.id.mapsVehicleView)
        val routeTitleView = view.findViewById<MapRouteTitleView>(R.id.routeTitleView)
        stationView.onSelectVehicleListener = { p.onRouteSelected(it) }
        stationView.onScheduleBtnListener = { p.onScheduleClick(it) }
        stationView.onSubscriptionClickListener = { p.onSubscriptionClick(it) }
        scheduleView.onSelectGroupListener = { p.onGroupSelected(it) }
        scheduleView.onSelectSubNameListener = { p.onSubRouteSelected(it) }
        scheduleView.onSelectDateListener = { p.onDateSelected(it) }
        vehicleView.stationClickListener = { p.onStationSelected(it) }

        p.stationPanel.stationStateSubject.observe(viewLifecycleOwner, Observer { state ->
            state?.let { stationView.setData(it) }
            p.refreshMap()
            updatePanels(view, p)
        })
        p.vehiclePanel.routeInfoSubject.observe(viewLifecycleOwner, Observer { vehicle ->
            vehicleView.setRoute(vehicle)
            vehicle?.route?.let { routeTitleView.setData(it) }
            ViewUtils.setVisible(routeTitleView, vehicle?.route != null)
            drawLines(view.findViewById<MapView>(R.id.mapView).map, routeLineObjects, vehicle?.routePoints?.values?.toList() ?: emptyList())
            p.refreshMap()
            updatePanels(view, p)
        })
        p.scheduleLiveData.observe(viewLifecycleOwner, Observer { schedule ->
            schedule?.let { scheduleView.setData(it) }
            ViewUtils.setVisible(scheduleView, schedule != null)
            ViewUtils.setVisible(stationView, schedule == null)
        })
        p.panelStack.topPanelId.observe(viewLifecycleOwner, Observer { updatePanels(view, p) })
        p.panelStack.backEvents.observe(viewLifecycleOwner, Observer {
            p.panelStack.pop()
            p.refreshMap()
            updatePanels(view, p)
        })
    }

    private fun bindFilter(view: View, p: MapsPresenter) {
        val filterView = view.findViewById<MapsFilterExpandedView>(R.id.filterView)
        view.findViewById<Button>(R.id.filterButton).setOnClickListener { filterView.visibility = View.VISIBLE }
        filterView.onSearchListener = { p.search(it) }
        filterView.onSelectRouteListener = { p.selectRoute(it) }
        filterView.onRemoveRouteListener = { p.removeRoute(it) }
        filterView.onCloseClick = { filterView.visibility = View.GONE }
        p.searchRoutesLiveData.observe(viewLifecycleOwner, Observer { filterView.setSearchRoutes(it) })
        p.selectedRoutesLiveData.observe(viewLifecycleOwner, Observer { filterView.setSelectedRoutes(it) })
    }

    /** Only the top panel's view shows. */
    private fun updatePanels(view: View, p: MapsPresenter) {
        val top = p.panelStack.topState?.panelId
        ViewUtils.setVisible(view.findViewById(R.id.stationPanel), top == R.id.stationPanel)
        ViewUtils.setVisible(view.findViewById(R.id.vehiclePanel), top == R.id.vehiclePanel)
    }

    private fun replace(
        map: Map, objects: MutableList<MapObject>, items: List<Pair<Point, Any>>, icon: (Any) -> Pair<com.yandex.runtime.image.ImageProvider, IconStyle>
    ) {
        objects.forEach { map.mapObjects.remove(it) }
        objects.clear()
        items.forEach { (point, data) ->
            val (image, style) = icon(data)
            objects += map.mapObjects.addPlacemark(point, image, style).apply {
                userData = data
                addTapListener(tapListener)
            }
        }
    }

    private fun drawLines(map: Map, objects: MutableList<MapObject>, lines: List<List<PathPoint>>) {
        objects.forEach { map.mapObjects.remove(it) }
        objects.clear()
        lines.forEach { line -> objects += map.mapObjects.addPolyline(Polyline(line.map { Point(it.lat, it.lng) })) }
    }

    private fun Map.area() = visibleRegion.let {
        MapAreaCords(it.topLeft.longitude, it.topLeft.latitude, it.bottomRight.longitude, it.bottomRight.latitude)
    }

    override fun onStart() {
        super.onStart()
        presenter?.panelStack?.resumeTop()
    }

    override fun onStop() {
        presenter?.panelStack?.pauseTop()
        super.onStop()
    }

    override fun handleBackPress(): Boolean {
        val p = presenter ?: return false
        if (p.scheduleLiveData.value != null) {
            p.closeSchedule()
            return true
        }
        return p.panelStack.canPopBack()
    }

    companion object {
        private const val START_ZOOM = 13f
    }
}
