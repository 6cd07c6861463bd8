/*
 * Stores recent search places as one JSON list in preferences, read whole and rewritten whole on
 * every save.
 */
package storage

import app.repo.PreferencesStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import entity.LocalSuggestion
import io.reactivex.Completable
import io.reactivex.Single
import ru.lorririx.volga.model.SearchHistoryPoint
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Search history kept in preferences as JSON, newest first, at most [MAX_HISTORY] places.
 */
@Singleton
class LocalStorage @Inject constructor(private val prefs: PreferencesStorage) : LocalDataSource {

    private val gson = Gson()
    /**
     * TypeToken keeps the generic element type that Gson needs to rebuild List<LocalSuggestion>.
     */
    private val listType = object : TypeToken<List<LocalSuggestion>>() {}.type

    override fun clear(): Completable = prefs.putString(HISTORY_PREF, null)

    fun getLastSearchSuggestions(limit: Int): Single<List<LocalSuggestion>> =
        Single.fromCallable { read().take(limit) }

    /**
     * Puts the points at the top; a place already kept (same name and coordinates) moves up.
     */
    fun saveSearchHistory(points: List<SearchHistoryPoint>): Completable = Completable.fromAction {
        // Locked so that two saves cannot both read the old list and then overwrite each other.
        synchronized(this) {
            val now = System.currentTimeMillis()
            val added = points.map { LocalSuggestion(it.name, it.address, it.lat, it.lng, now) }
            val keys = added.map { Triple(it.name, it.lat, it.lng) }.toSet()
            val kept = read().filterNot { Triple(it.name, it.lat, it.lng) in keys }
            // With kept [A, B, C] and points [B], the new B is stamped now and put first and the
            // old B is filtered out, giving [B, A, C], which is then cut to 50.
            prefs.setString(HISTORY_PREF, gson.toJson((added + kept).take(MAX_HISTORY)))
        }
    }

    private fun read(): List<LocalSuggestion> =
        prefs.getString(HISTORY_PREF, "").takeIf { it.isNotEmpty() }?.let { gson.fromJson<List<LocalSuggestion>>(it, listType) }
            ?: emptyList()

    companion object {
        private const val HISTORY_PREF = "search_history_pref"
        private const val MAX_HISTORY = 50
    }
}
