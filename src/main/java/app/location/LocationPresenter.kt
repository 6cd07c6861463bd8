package app.location

import app.auth.GeoInteractor
import app.auth.SettingsInteractor
import app.permissions.PermissionsInteractor
import javax.inject.Inject

/**
 * The PermissionsPresenter of the main screen's host.
 */
class LocationPresenter @Inject constructor(
    permissionsInteractor: PermissionsInteractor,
    settingsInteractor: SettingsInteractor,
    geoInteractor: GeoInteractor
) : PermissionsPresenter(permissionsInteractor, settingsInteractor, geoInteractor)
