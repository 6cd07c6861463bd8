/*
 * Checks the menu in two ways. The first runs MenuActivity itself: it reads the titles of the rows
 * the recycler has bound, taps rows and the close button, and reads the intents the shadow
 * application recorded. The second calls MenuBuilder alone, with resources whose menu array and
 * release flag the test sets. That second way changes BuildHelper's global state, so every test is
 * followed by a reset.
 */
package menu

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.SettingsInteractor
import app.menu.MenuBuilder
import app.menu.MenuItem
import app.repo.AccountRepository
import app.repo.PreferencesStorage
import app.screens.SupportIntentFactory
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppStartTest.Companion.waitFor
import org.robolectric.annotation.Config
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.UrlFactory
import ru.lorririx.volga.ui.history.HistoryActivity
import ru.lorririx.volga.ui.menu.MenuActivity
import util.BuildHelper
import util.ResourceManager

/**
 * titles() reads only the recycler's attached child views, so the first test depends on all eight
 * rows being laid out at once on a screen of this size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h1200dp")
class MenuTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The second test points BuildHelper at resources whose release flag is true; initialising it
     * again from the application's own resources keeps that flag from reaching later tests.
     */
    @After
    fun tearDown() = BuildHelper.init(app.resources)

    @Test
    fun menuListsItemsInOrderAndOpensThem() {
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val activity = controller.get()
        val recycler = activity.findViewById<RecyclerView>(R.id.dashboardRecycler)
        // Reads the itemTitle text of each attached child in layout order; rows not yet bound are
        // not seen.
        fun titles() = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.itemTitle).text.toString() }
        // ifEmpty turns "no rows yet" into null, so waitFor keeps polling until the adapter has
        // bound rows.
        waitFor { titles().ifEmpty { null } }
        // menu_support is expected in both the second and third rows.
        val expected = listOf(R.string.menu_history, R.string.menu_support, R.string.menu_support, R.string.menu_settings,
            R.string.menu_bms, R.string.menu_news, R.string.menu_blind).map { app.getString(it) }
        // The last row is titled with the current URL type's name, PROD here, because these
        // resources are not a release build.
        assertEquals(expected + UrlFactory.UrlType.PROD.name, titles())

        recycler.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the intent off the shadow's queue, so the next read sees only
        // what the support row starts.
        assertEquals(HistoryActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        recycler.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val support = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, support.action)
        assertEquals("mailto", support.data?.scheme)

        activity.findViewById<android.view.View>(R.id.closeButton).performClick()
        // isFinishing is read straight after the click without idling, so the click handler must
        // finish the activity synchronously.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownEntriesAreDroppedAndTheUrlTypeItemIsOnlyOutsideRelease() {
        // One unknown entry sits between two known ones; the expected result keeps news then
        // history in array order and drops the unknown one.
        val res = MenuResources(app.resources, arrayOf("news", "no-such-item", "history"))
        // The base context is the real application, but getResources answers from res, so only the
        // menu array and release flag differ.
        val rm = ResourceManager(object : Application() {
            init { attachBaseContext(app) }
            override fun getResources(): Resources = res
        })
        val config = AccountRepository.LocalConfigSource.create(app)
        // A dynamic proxy whose every ClientApi method returns null, so AccountRepository can be
        // built without a network client.
        val client = Proxy.newProxyInstance(ClientApi::class.java.classLoader, arrayOf(ClientApi::class.java)) { _, _, _ -> null } as ClientApi
        val builder = MenuBuilder(SupportIntentFactory(SettingsInteractor(app, AccountRepository(client, config), PreferencesStorage(app))), rm)

        // With release false, DEV gives three items: news, history, then a TitledItem named after
        // the URL type passed in.
        val debug = builder.buildMenu(UrlFactory.UrlType.DEV)
        assertEquals(listOf(MenuItem.NewsItem::class, MenuItem.HistoryItem::class, MenuItem.TitledItem::class), debug.map { it::class })
        assertEquals(UrlFactory.UrlType.DEV.name, debug.last().title)
        res.release = true
        // BuildHelper now reads res, whose is_release is true, and the same DEV call gives only
        // news and history.
        BuildHelper.init(res)
        assertEquals(listOf(MenuItem.NewsItem::class, MenuItem.HistoryItem::class),
            builder.buildMenu(UrlFactory.UrlType.DEV).map { it::class })
    }

    /** The app's resources with another menu array and release flag. */
    @Suppress("DEPRECATION")
    private class MenuResources(base: Resources, private val menu: Array<String>) :
        Resources(base.assets, base.displayMetrics, base.configuration) {
        var release = false

        /**
         * Only menu_elements is replaced, and getBoolean below replaces only is_release; every
         * other id falls through to the real resources.
         */
        override fun getStringArray(id: Int): Array<String> = if (id == R.array.menu_elements) menu else super.getStringArray(id)

        override fun getBoolean(id: Int): Boolean = if (id == R.bool.is_release) release else super.getBoolean(id)
    }
}
