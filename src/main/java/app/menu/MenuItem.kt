/*
 * Defines the fixed set of menu entries, each carrying an icon resource, a title resolved once at
 * construction, and a factory that yields the destination screen when invoked. Titles come from
 * the ResourceManager, except for TitledItem, which takes its title directly and leads to the
 * developer settings screen.
 */
package app.menu

import util.ResourceManager
import app.screens.Screen
import app.screens.SupportIntentFactory
import ru.datapax.yaroslavl.R

/**
 * actionFactory is a lambda, so the screen, or the support intent for SupportItem, is created each
 * time it is invoked rather than when the menu is built.
 */
sealed class MenuItem(
        val iconRes: Int,
        val title: String,
        val actionFactory: () -> Screen<*>
) {

    class HistoryItem(rm: ResourceManager) :
            MenuItem(R.drawable.ic_history, rm.getString(R.string.menu_history), { Screen.HistoryScreen })

    class NewsItem(rm: ResourceManager) :
            MenuItem(R.drawable.ic_menu_news, rm.getString(R.string.menu_news), { Screen.NewsScreen })

    class TitledItem(title: String) : MenuItem(
            android.R.drawable.ic_menu_preferences,
            title,
            { Screen.DevSettingsScreen }
    )


    class SupportItem(
            rm: ResourceManager,
            intentFactory: SupportIntentFactory
    ) : MenuItem(R.drawable.ic_support,
            rm.getString(R.string.menu_support),
            { Screen.IntentScreen(intentFactory.createSupportIntent()) }
    )

    /**
     * Uses the same icon and title as SupportItem, and only the destination differs: a web view
     * whose FAQ URL is read when the lambda runs.
     */
    class SupportFaqItem(rm: ResourceManager) :
            MenuItem(R.drawable.ic_support, rm.getString(R.string.menu_support),
                    { Screen.WebViewScreen(rm.getString(R.string.support_faq_url)) })

    class SettingsItem(rm: ResourceManager) :
            MenuItem(R.drawable.ic_settings, rm.getString(R.string.menu_settings),
                    { Screen.SettingsDetailScreen })

    class BmsItem(rm: ResourceManager) :
            MenuItem(R.drawable.ic_bms, rm.getString(R.string.menu_bms),
                    { Screen.TutorialScreen })

    class BlindItem(rm: ResourceManager) : MenuItem(
            R.drawable.ic_blind_dark, rm.getString(R.string.menu_blind),
            { Screen.BlindRoutesListScreen })
}
