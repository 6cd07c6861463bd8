/*
 * Holds the app's server-tunable settings and forwards a few account calls to ClientApi.
 * syncAppConfig fetches settings, maps each response to an AppConfig and passes it to
 * LocalConfigSource, which writes each field to PreferencesStorage under a fixed key. getAppConfig
 * reads those keys back and falls back to bundled resources, so it returns usable values even
 * before any sync. The key strings in readAppConfig and saveAppConfig must match, or a synced
 * value is never read.
 */
package app.repo

import android.app.Application
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import io.reactivex.Completable
import io.reactivex.functions.Function
import javax.inject.Inject
import util.ResourceManager
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.LoginRequest
import ru.lorririx.volga.api.response.AppConfigResponse
import ru.lorririx.volga.model.AppConfig
import ru.datapax.yaroslavl.R

class AccountRepository @Inject constructor(
    private val clientApi: ClientApi,
    private val localSource: LocalConfigSource
) {

    fun getAlerts() = clientApi.getAlerts()

    fun deleteAccount(id: Long): Completable {
        // ignoreElements drops whatever the call emits, so the caller sees only completion or an
        // error.
        return clientApi.deleteAccount(LoginRequest(id)).ignoreElements()
    }

    /**
     * A synchronous read from preferences that starts no network sync.
     */
    fun getAppConfig(): AppConfig = localSource.readAppConfig()

    /**
     * Each response is mapped and saved. The result completes once the request and every save
     * finish, and the first error from either ends it.
     */
    fun syncAppConfig(): Completable = clientApi.getAppConfigs()
        .map(ResponseToConfigMapper)
        .flatMapCompletable { localSource.saveAppConfig(it) }


    private object ResponseToConfigMapper : Function<AppConfigResponse, AppConfig> {
        override fun apply(response: AppConfigResponse) = response.toAppConfig()
    }

    class LocalConfigSource @Inject constructor(
        private val prefs: PreferencesStorage,
        private val resourceManager: ResourceManager
    ) {

        /**
         * Each field tries its preference key first and falls back to a resource. The three flags
         * are stored as strings, so the resource boolean becomes "true" or "false" to serve as the
         * default.
         */
        fun readAppConfig(): AppConfig = AppConfig(
            supportEmail = loadString("support_email_pref", R.string.support_email),
            yandexMapKey = loadString("yandex_maps_key_pref", R.string.yandex_maps_key),
            appmetricaKey = loadString("appmetrica_key_pref", R.string.yandex_appmetrica_key),
            termsLink = loadString("terms_link_key_pref", R.string.offerta_url),
            termsDeleteLink = loadString("terms_delete_link_key_pref", R.string.offerta_delete_acc_url),
            suggestionsFilter = loadStringList("suggestions_filter_key_pref", R.array.yandex_suggest_filter),
            regionNewsUrl = loadString("region_news_url_key_pref", R.string.region_news_url),
            flashCallEnabled = getStringOrDefault("flash_call_enabled_key_pref",
                resourceManager.getBoolean(R.bool.auth_flash_call_enabled).toString()),
            beaconEnabled = getStringOrDefault("beacon_enabled_key_pref",
                resourceManager.getBoolean(R.bool.ibeacon_enabled).toString()),
            stationsSubscriptionEnabled = getStringOrDefault("stations_subscription_enabled_key_pref",
                resourceManager.getBoolean(R.bool.stations_subscription_enabled).toString())
        )

        /**
         * The merged writes run at once. Each only queues an apply, so completion means the values
         * are in memory, not that they are on disk.
         */
        fun saveAppConfig(config: AppConfig): Completable {
            return Completable.mergeArray(
                prefs.putString("support_email_pref", config.supportEmail),
                prefs.putString("yandex_maps_key_pref", config.yandexMapKey),
                prefs.putString("appmetrica_key_pref", config.appmetricaKey),
                prefs.putString("terms_link_key_pref", config.termsLink),
                prefs.putString("terms_delete_link_key_pref", config.termsDeleteLink),
                prefs.putStringSet("suggestions_filter_key_pref", config.suggestionsFilter.toSet()),
                prefs.putString("region_news_url_key_pref", config.regionNewsUrl),
                prefs.putString("flash_call_enabled_key_pref", config.flashCallEnabled),
                prefs.putString("beacon_enabled_key_pref", config.beaconEnabled),
                prefs.putString(
                    "stations_subscription_enabled_key_pref",
                    config.stationsSubscriptionEnabled
                )
            )
        }

        /**
         * An empty stored set counts as unset and yields the resource array. toSet in
         * saveAppConfig collapses duplicate entries.
         */
        private fun loadStringList(key: String, @ArrayRes resId: Int): List<String> {
            val stored = prefs.getStringSet(key).toList()
            return if (stored.isEmpty()) resourceManager.getStringArray(resId).toList() else stored
        }

        private fun loadString(key: String, @StringRes resId: Int): String {
            return getStringOrDefault(key, resourceManager.getString(resId))
        }

        /**
         * Values are trimmed, and a blank result falls back. For example, "  " trims to "" and
         * returns defaultValue.
         */
        private fun getStringOrDefault(key: String, defaultValue: String): String {
            val value = prefs.getString(key, defaultValue).trim()
            return if (value.isEmpty()) defaultValue else value
        }

        companion object {

            fun create(application: Application): LocalConfigSource {
                val prefs = PreferencesStorage(application)
                val resourceManager = ResourceManager(application)
                return LocalConfigSource(prefs, resourceManager)
            }

        }
    }

}
