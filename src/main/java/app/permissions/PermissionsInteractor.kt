/*
 * Passes permission requests to the screen's PhotoCapture; a single permission is wrapped in a
 * one-element array, so both methods emit one result.
 */
package app.permissions

import io.reactivex.Observable
import javax.inject.Inject

/**
 * Asks the user for permissions through the screen's [PhotoCapture].
 */
class PermissionsInteractor @Inject constructor() {

    fun requestPermissions(permissions: Array<String>, service: PhotoCapture): Observable<PermissionResult> =
        service.request(permissions)

    fun requestPermission(permission: String, service: PhotoCapture): Observable<PermissionResult> =
        requestPermissions(arrayOf(permission), service)
}
