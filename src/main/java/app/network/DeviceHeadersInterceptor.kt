/*
 * Rebuilds every request with five device and app headers, plus two location headers when
 * GeoInteractor has a stored pair.
 */
package app.network

import android.app.Application
import app.analytics.DeviceInfoProvider
import app.auth.GeoInteractor
import app.repo.PreferencesStorage
import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

/**
 * Adds the device, app and last known location headers. The device id is made once and kept.
 */
class DeviceHeadersInterceptor(
    private val app: Application,
    private val deviceInfo: DeviceInfoProvider,
    private val geo: GeoInteractor,
    private val prefs: PreferencesStorage
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("X-Device-Id", deviceId())
            .header("X-Device-Model", deviceInfo.model)
            .header("X-Os-Version", deviceInfo.osVersion)
            .header("X-App-Version", deviceInfo.appVersion)
            .header("X-App-Id", app.packageName)
        // Without a stored location, both location headers are left out; latitude 1.5 is sent as
        // "1.5".
        geo.lastLocation()?.let { (lat, lng) ->
            builder.header("X-Latitude", lat.toString()).header("X-Longitude", lng.toString())
        }
        return chain.proceed(builder.build())
    }

    /**
     * Synchronized so that concurrent first requests cannot each create and store a different id.
     */
    @Synchronized
    private fun deviceId(): String = prefs.getString(DEVICE_ID_PREF, "").ifEmpty {
        UUID.randomUUID().toString().also { prefs.setString(DEVICE_ID_PREF, it) }
    }

    companion object {
        private const val DEVICE_ID_PREF = "device_id_pref"
    }
}
