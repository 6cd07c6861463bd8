/*
 * Recomputes each value on every read: maker and model joined by a space, the Android release, and
 * this package's version name.
 */
package app.analytics

import android.app.Application
import android.os.Build
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device and app facts sent with requests.
 */
@Singleton
class DeviceInfoProvider @Inject constructor(private val app: Application) {
    val model: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"
    val osVersion: String get() = "Android ${Build.VERSION.RELEASE}"
    val appVersion: String
        get() = runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionName }.getOrNull() ?: ""
}
