/*
 * Turns the configured list of service names into main-screen service items by matching each name
 * from a string array against the individual service strings. Items keep the array's order.
 * Unknown names are dropped, as is the BMS entry when its setting is off and the news entry when
 * the config has no region news URL.
 */
package app.mainservices

import app.auth.SettingsInteractor
import util.ResourceManager
import javax.inject.Inject
import ru.lorririx.volga.model.AppConfig
import ru.lorririx.volga.ui.main.widget.MainServicesView
import ru.datapax.yaroslavl.R

class MainServicesFactory @Inject constructor(
    private val settingsInteractor: SettingsInteractor,
    private val resourceProvider: ResourceManager
) {
    fun buildServices(): List<MainServicesView.ServiceItem> {
        // Read once before mapping, so every entry in this call sees the same BMS setting and
        // config.
        val bmsEnabled: Boolean = settingsInteractor.isBmsEnabled
        val config: AppConfig = settingsInteractor.config
        val services = resourceProvider.getStringArray(R.array.service_elements)
        // Each name is compared with freshly looked-up strings, so a name listed twice in the
        // array yields the item twice.
        return services.mapNotNull {
            when (it) {

                resourceProvider.getString(R.string.service_odnakassa) -> {
                    MainServicesView.ServiceItem.OdnakassaServiceItem
                }

                resourceProvider.getString(R.string.service_bms) -> {
                    if (bmsEnabled) MainServicesView.ServiceItem.BmsServiceItem
                    else null
                }

                resourceProvider.getString(R.string.service_tariffs) -> {
                    MainServicesView.ServiceItem.TariffsServiceItem
                }

                resourceProvider.getString(R.string.service_region_news) -> {
                    config.regionNewsUrl
                            ?.let { MainServicesView.ServiceItem.NewsServiceItem(it) }
                }

                resourceProvider.getString(R.string.service_blind) -> {
                    MainServicesView.ServiceItem.BlindServiceItem
                }
                else -> null

            }
        }
    }
}
