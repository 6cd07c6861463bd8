/*
 * Reads the app config from AccountRepository on every access and answers start-up questions from
 * it, from the location permission and from one stored flag. updates() refreshes the config that
 * the other members read.
 */
package app.auth

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.repo.AccountRepository
import app.repo.PreferencesStorage
import io.reactivex.Completable
import ru.lorririx.volga.model.AppConfig
import javax.inject.Inject

/**
 * The app settings from the server config (with resource fallbacks) and the start-up checks.
 */
class SettingsInteractor @Inject constructor(
    private val app: Application,
    private val accountRepository: AccountRepository,
    private val prefs: PreferencesStorage
) {

    val config: AppConfig get() = accountRepository.getAppConfig()

    /** Beacon (Bluetooth) services are on. */
    val isBmsEnabled: Boolean get() = config.beaconEnabled.toBoolean()

    fun getSettings(): AppConfig = config

    /** Location is not yet allowed. */
    fun shouldRequestPermission(): Boolean =
        ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED

    /** The Bluetooth settings prompt is on in the config and was not shown yet; true only once. */
    fun shouldShowSettings(): Boolean {
        if (!isBmsEnabled || prefs.getBoolean(SETTINGS_SHOWN_PREF)) return false
        // The flag is stored before returning true, so every later call returns false.
        prefs.setBoolean(SETTINGS_SHOWN_PREF, true)
        return true
    }

    /** Fetches the server config; later reads of [config] see it. */
    fun updates(): Completable = accountRepository.syncAppConfig()

    companion object {
        private const val SETTINGS_SHOWN_PREF = "bluetooth_settings_shown_pref"
    }
}
