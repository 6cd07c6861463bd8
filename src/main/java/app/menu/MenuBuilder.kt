/*
 * Builds the menu from a string-array resource by matching each entry against known localized
 * titles and mapping it to a MenuItem subtype. Unrecognized entries are dropped and the array
 * order is kept. Outside release builds, a developer item named after the URL type is added at the
 * end.
 */
package app.menu

import app.menu.MenuItem.BlindItem
import app.menu.MenuItem.BmsItem
import app.menu.MenuItem.HistoryItem
import app.menu.MenuItem.NewsItem
import app.menu.MenuItem.SettingsItem
import app.menu.MenuItem.SupportFaqItem
import app.menu.MenuItem.SupportItem
import app.menu.MenuItem.TitledItem
import app.resources.AppConfig
import util.ResourceManager
import app.screens.SupportIntentFactory
import javax.inject.Inject
import ru.lorririx.volga.api.UrlFactory
import ru.datapax.yaroslavl.R

class MenuBuilder @Inject constructor(
        private val intentFactory: SupportIntentFactory,
        private val rm: ResourceManager
) {

    private fun str(res: Int): String = rm.getString(res)

    fun buildMenu(urlType: UrlFactory.UrlType): List<MenuItem> {

        val menus = rm.getStringArray(R.array.menu_elements)

        // Matching compares resource text, so an array entry must equal one of these strings
        // exactly; anything else maps to null, and mapNotNull drops it.
        val items = menus.mapNotNull {
            when (it) {
                str(R.string.menu_item_history)       -> HistoryItem(rm)
                str(R.string.menu_item_support)       -> SupportItem(rm, intentFactory)
                str(R.string.menu_item_support_faq)   -> SupportFaqItem(rm)
                str(R.string.menu_item_settings)      -> SettingsItem(rm)
                str(R.string.menu_item_bms)           -> BmsItem(rm)
                str(R.string.menu_item_news)          -> NewsItem(rm)
                str(R.string.menu_item_blind)          -> BlindItem(rm)
                else                                  -> null
            }
        }
        // Insertion order is kept, so the URL-type item added below always comes last.
        val set = LinkedHashSet<MenuItem>()
        set.addAll(items)
        // Outside release builds the active URL type is listed as an extra item
        if (!AppConfig.isRelease) set.add(TitledItem(urlType.name))
        return set.toList()
    }
}
