/*
 * Gson-mapped configuration payload whose hyphenated and snake_case JSON keys land in nullable
 * string fields, each null when its key is absent. toAppConfig copies every field into an
 * AppConfig unchanged, except the geocoder filter, whose embedded JSON text is decoded into a list
 * of values. Flags such as flash_call_enabled are passed on as strings with no conversion.
 */
package ru.lorririx.volga.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import ru.lorririx.volga.model.AppConfig
import ru.lorririx.volga.model.SuggestionFilter

data class AppConfigResponse(
        @SerializedName("support-email") val supportEmail: String? = null,
        @SerializedName("ymap_key") val yandexMapKey: String? = null,
        @SerializedName("appmetrica_key") val appmetricaKey: String? = null,
        @SerializedName("term_link") val termsLink: String? = null,
        @SerializedName("term_delete_link") val termsDeleteLink: String? = null,
        @SerializedName("geocoder_filter") val suggestionsFilter: String? = null,
        @SerializedName("tg_link") val regionNewsUrl: String? = null,
        @SerializedName("flash_call_enabled") val flashCallEnabled: String? = null,
        @SerializedName("show_bluetooth_modal") val beaconEnabled: String? = null,
        @SerializedName("stations_push_subscription") val stationsSubscriptionEnabled: String? = null
) {
    fun toAppConfig(): AppConfig {
        // A fresh Gson instance is built on each call and serves only the filter field.
        val gson = Gson()
        // TypeToken keeps the generic List<SuggestionFilter?> type that a plain class literal
        // would erase, so fromJson builds SuggestionFilter elements rather than untyped maps.
        val type = object : TypeToken<List<SuggestionFilter?>?>() {}.type

        // suggestionsFilter holds JSON text and is parsed a second time. A null field or JSON null
        // gives an empty list; null elements and values are dropped. Malformed text makes fromJson throw.
        return AppConfig(
                supportEmail = supportEmail,
                yandexMapKey = yandexMapKey,
                appmetricaKey = appmetricaKey,
                termsLink = termsLink,
                termsDeleteLink = termsDeleteLink,
                suggestionsFilter = suggestionsFilter?.let { gson.fromJson<List<SuggestionFilter?>>(it, type) }?.mapNotNull { it?.value } ?: listOf(),
                regionNewsUrl = regionNewsUrl,
                flashCallEnabled = flashCallEnabled,
                beaconEnabled = beaconEnabled,
                stationsSubscriptionEnabled = stationsSubscriptionEnabled
        )
    }
}
