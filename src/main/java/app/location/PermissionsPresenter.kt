/*
 * Base view model that, on each start, subscribes to settings updates and fires signals asking the
 * view to request permissions or open settings, depending on what the settings interactor reports.
 * Callers bind a photo-capture service to start the camera permission request and push coordinates
 * to the geo interactor. Every subscription goes through addDisposable, and results go to the
 * no-op or empty consumers at the end.
 */
package app.location

import android.os.Build
import app.auth.GeoInteractor
import app.auth.SettingsInteractor
import base.BaseViewModel
import app.permissions.PermissionResult
import app.permissions.PermissionsInteractor
import app.permissions.PhotoCapture
import util.EmptyConsumer
import util.LiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

abstract class PermissionsPresenter(
    private val permissionsInteractor: PermissionsInteractor,
    private val settingsInteractor: SettingsInteractor,
    private val geoInteractor: GeoInteractor
) : BaseViewModel() {

    private val permissionSignal = LiveEvent<Unit>()
    fun getPermissionSignal(): LiveEvent<Unit> = permissionSignal

    private val settingsSignal = LiveEvent<Unit>()
    fun getSettingsSignal(): LiveEvent<Unit> = settingsSignal

    override fun onStart() {
        super.onStart()
        // The settings subscription is set up before the checks below; both signals can fire on
        // the same start, permission first.
        subscribeSettingsUpdates()
        if (settingsInteractor.shouldRequestPermission()) {
            permissionSignal.call()
        }
        if (settingsInteractor.shouldShowSettings()) {
            settingsSignal.call()
        }
    }

    /**
     * Calling this more than once starts another camera permission request each time on API 23 and
     * later.
     */
    fun bindPermissionsService(permissionsService: PhotoCapture) {
        observePermissionChanges(permissionsService)
    }

    fun putLocation(lat: Double, lng: Double) {
        // Errors from sending the location go to NoOpErrorConsumer, so a failed upload is silent
        // to the view.
        addDisposable {
            geoInteractor.putLocation(lat, lng)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction, NoOpErrorConsumer)
        }
    }

    private fun observePermissionChanges(service: PhotoCapture) {
        // Camera permission is a runtime one from API 23, so it is requested there and later.
        // Earlier versions grant it at install. The result and errors are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addDisposable {
                permissionsInteractor.requestPermission(PhotoCapture.cameraPermission(), service)
                    .subscribe(NoOpPermissionConsumer, EmptyConsumer())
            }
        }
    }

    private fun subscribeSettingsUpdates() {
        addDisposable {
            settingsInteractor.updates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction, EmptyConsumer())
        }
    }

    private object NoOpAction : Action {
        override fun run() {}
    }

    private object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }

    private object NoOpPermissionConsumer : Consumer<PermissionResult> {
        override fun accept(t: PermissionResult) {}
    }
}
