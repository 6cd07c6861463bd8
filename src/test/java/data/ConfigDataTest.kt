/*
 * Tests how the account repository merges a synced server config with resource defaults, and how
 * AppConfigResponse parses its suggestions filter JSON. The first test goes through TestBackend's
 * server; the others call toAppConfig directly on hand-built responses.
 */
package data

import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonSyntaxException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.api.response.AppConfigResponse

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConfigDataTest {
    private lateinit var backend: TestBackend

    @Before
    fun setUp() {
        backend = TestBackend(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.server.shutdown()

    @Test
    fun syncedConfigKeepsServerValuesAndFallsBackForBlankOnes() {
        val repo = backend.accountRepository
        val res = backend.resources
        // Before any sync, getAppConfig falls back to the resource string.
        assertEquals(res.getString(R.string.support_email), repo.getAppConfig().supportEmail)

        // Sync fetches the config and stores it, and getAppConfig then reads the stored copy.
        repo.syncAppConfig().blockingAwait()
        val config = repo.getAppConfig()

        assertEquals("help@example.org", config.supportEmail)
        assertEquals("http://127.0.0.1:18080/docs/terms", config.termsLink)
        // After sync, these three still equal the resource strings, which the test name describes
        // as the fallback for blank server values.
        assertEquals(res.getString(R.string.yandex_maps_key), config.yandexMapKey)
        assertEquals(res.getString(R.string.yandex_appmetrica_key), config.appmetricaKey)
        assertEquals(res.getString(R.string.region_news_url), config.regionNewsUrl)
        assertEquals(setOf("Ярославль", "Ярославская область"), config.suggestionsFilter.toSet())
        // The flag is kept as the string "true", not as a Boolean.
        assertEquals("true", config.beaconEnabled)
    }

    @Test
    fun suggestionsFilterKeepsNonNullValues() {
        // The null element and the object without "value" are dropped, and the remaining values
        // keep their array order.
        val json = """[{"value": "a"}, null, {}, {"value": "b"}]"""
        assertEquals(listOf("a", "b"), AppConfigResponse(suggestionsFilter = json).toAppConfig().suggestionsFilter)
        // A missing filter and the JSON literal null both give an empty list rather than an error.
        assertEquals(emptyList<String>(), AppConfigResponse().toAppConfig().suggestionsFilter)
        assertEquals(emptyList<String>(), AppConfigResponse(suggestionsFilter = "null").toAppConfig().suggestionsFilter)
    }

    @Test(expected = JsonSyntaxException::class)
    fun malformedSuggestionsFilterThrows() {
        // Malformed JSON is not swallowed: Gson's JsonSyntaxException reaches the caller.
        AppConfigResponse(suggestionsFilter = "[{").toAppConfig()
    }
}
