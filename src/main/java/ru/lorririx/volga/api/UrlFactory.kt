/*
 * Builds the backend base URLs from the server setup chosen in preferences. Nothing is cached:
 * urls and getUrlsType read the preference again on every access, so a changed setting applies
 * from the next read.
 */
package ru.lorririx.volga.api

import app.repo.PreferencesStorage
import io.reactivex.Single
import ru.datapax.yaroslavl.R
import util.ResourceManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Base URLs of the backends. Each [UrlType] is one server setup, named by a base URL setting in
 * resources; the selected one is kept in preferences (PROD unless set).
 */
@Singleton
class UrlFactory @Inject constructor(
    private val prefs: PreferencesStorage,
    private val resourceManager: ResourceManager
) {

    enum class UrlType(val baseUrlRes: Int) {
        PROD(R.string.base_url_prod),
        DEV(R.string.base_url_dev)
    }

    /** Retrofit base URLs, each ending in "/". */
    data class Urls(
        val cardsUrl: String,
        val clientUrl: String,
        val niokrUrl: String,
        val authUrl: String,
        val schoolUrl: String
    )

    val urls: Urls
        get() {
            val base = resourceManager.getString(selectedType().baseUrlRes)
            // Every service sits under the one base URL; for example, a base B gives B followed by
            // client/ for the client backend. The base must end in a slash for this to hold.
            return Urls(base + "cards/", base + "client/", base + "niokr/", base + "auth/", base + "school/")
        }

    /**
     * fromCallable defers reading the preference until subscription time.
     */
    fun getUrlsType(): Single<UrlType> = Single.fromCallable { selectedType() }

    /**
     * A stored name that matches no constant, or no stored name at all, falls back to PROD.
     */
    private fun selectedType(): UrlType =
        UrlType.values().firstOrNull { it.name == prefs.getString(URL_TYPE_PREF, "") } ?: UrlType.PROD

    companion object {
        const val URL_TYPE_PREF = "url_type_pref"
    }
}
