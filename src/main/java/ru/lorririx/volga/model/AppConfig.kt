/*
 * Read-only holder of app-wide settings; each field defaults to null or an empty list, and the
 * three enabled switches are kept as strings.
 */
package ru.lorririx.volga.model

data class AppConfig(
    val supportEmail: String? = null,
    val yandexMapKey: String? = null,
    val appmetricaKey: String? = null,
    val termsLink: String? = null,
    val termsDeleteLink: String? = null,
    val suggestionsFilter: List<String> = emptyList(),
    val regionNewsUrl: String? = null,
    val flashCallEnabled: String? = null,
    val beaconEnabled: String? = null,
    val stationsSubscriptionEnabled: String? = null
)
