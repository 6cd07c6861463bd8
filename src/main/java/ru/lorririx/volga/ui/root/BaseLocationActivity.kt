/*
 * Tracks location only between onStart and onStop: onStart registers this activity as a listener
 * on every enabled provider, and onStop removes it. Permission answers and setLocationReports
 * start or stop the same registration, and every start first checks the flag and the grants, so
 * any path can call it.
 */
package ru.lorririx.volga.ui.root

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.location.PermissionsPresenter
import base.BaseActivity
import base.BaseViewModel
import dialogs.AppSettingsDialog
import ru.datapax.yaroslavl.R

/**
 * An activity that reports the device's location while it is started. With a PermissionsPresenter
 * it asks for the location permission or shows the settings prompt when the presenter says so,
 * and passes each location the system reports to putLocation.
 */
abstract class BaseLocationActivity<P : BaseViewModel> : BaseActivity<P>(), LocationListener {

    /**
     * Cleared by setLocationReports(false); since onStart checks it, reports stay off across
     * restarts until they are turned on again.
     */
    private var locationEnabled = true

    /**
     * Activities whose presenter is not a PermissionsPresenter get no signals, no permission
     * requests and no locations.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (getPresenter() as? PermissionsPresenter)?.let { presenter ->
            presenter.getPermissionSignal().observe(this, Observer {
                // Asks for both fine and coarse location; the answer comes back in
                // onRequestPermissionsResult under REQUEST_LOCATION.
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION)
            })
            presenter.getSettingsSignal().observe(this, Observer {
                AppSettingsDialog.newInstance(R.string.location_settings_dlg_title, R.string.location_settings_dlg_message)
                    .show(supportFragmentManager, SETTINGS_DLG_TAG)
            })
        }
    }

    override fun onStart() {
        super.onStart()
        startLocationUpdates()
    }

    override fun onStop() {
        stopLocationUpdates()
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Tried after any answer; a denial is caught by the grant check in startLocationUpdates,
        // which then returns.
        if (requestCode == REQUEST_LOCATION) startLocationUpdates()
    }

    /**
     * Only the coordinates reach the presenter; accuracy and time are dropped.
     */
    override fun onLocationChanged(location: Location) {
        (getPresenter() as? PermissionsPresenter)?.putLocation(location.latitude, location.longitude)
    }

    /**
     * Turns the location reports on or off while the activity is started.
     */
    fun setLocationReports(enabled: Boolean) {
        locationEnabled = enabled
        if (enabled) startLocationUpdates() else stopLocationUpdates()
    }

    /**
     * The missing-permission warning is suppressed because the check is done by hand on the first
     * line.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Either permission is enough: it returns only when neither is granted.
        if (!locationEnabled || LOCATION_PERMISSIONS.none {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }) return
        val manager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Only enabled providers are used; each gets this listener with a 60-second minimum
        // interval and a 50-metre minimum move.
        manager.getProviders(true).forEach {
            manager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, this)
        }
    }

    /**
     * One call removes this listener from every provider it was registered on.
     */
    private fun stopLocationUpdates() {
        (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(this)
    }

    companion object {
        private const val REQUEST_LOCATION = 101
        private const val SETTINGS_DLG_TAG = "location_settings_dlg"
        private const val UPDATE_INTERVAL_MS = 60_000L
        private const val UPDATE_DISTANCE_M = 50f
        private val LOCATION_PERMISSIONS =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
