/*
 * Sends the first locale of the current configuration as a language tag, such as en-US, replacing
 * any Accept-Language set earlier.
 */
package app.network

import android.content.Context
import androidx.core.os.ConfigurationCompat
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server the device language (Accept-Language).
 */
class LocaleInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        // Falls back to ru when the configuration lists no locale.
        val language = locale?.toLanguageTag() ?: "ru"
        return chain.proceed(chain.request().newBuilder().header("Accept-Language", language).build())
    }
}
