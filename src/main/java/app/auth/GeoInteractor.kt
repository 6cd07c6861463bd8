/*
 * Stores latitude and longitude as two separate preferences and reads them back as a pair.
 */
package app.auth

import app.repo.PreferencesStorage
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the user's last known location, which requests carry in their headers.
 */
@Singleton
class GeoInteractor @Inject constructor(private val prefs: PreferencesStorage) {

    /**
     * Latitude is written first, and longitude only after that completes; nothing is written until
     * the Completable is subscribed.
     */
    fun putLocation(lat: Double, lng: Double): Completable =
        prefs.putDouble(LAT_PREF, lat).andThen(prefs.putDouble(LNG_PREF, lng))

    /** Latitude and longitude, or null before any location was put. */
    fun lastLocation(): Pair<Double, Double>? {
        // A missing or non-numeric value on either side gives null, so a half pair is never
        // returned.
        val lat = prefs.getString(LAT_PREF, "").toDoubleOrNull() ?: return null
        val lng = prefs.getString(LNG_PREF, "").toDoubleOrNull() ?: return null
        return lat to lng
    }

    companion object {
        private const val LAT_PREF = "last_lat_pref"
        private const val LNG_PREF = "last_lng_pref"
    }
}
