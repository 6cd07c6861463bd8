/*
 * Wraps one private SharedPreferences file with plain getters and setters plus RxJava variants.
 * The observe methods use Single.defer, so a value is read on subscription, not when the Single is
 * built. The put methods likewise write only on subscription, so a Completable that is never
 * subscribed changes nothing. Doubles are stored as strings.
 */
package app.repo

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreferencesStorage @Inject constructor(private val application: Application) {

    /**
     * Looked up on every access instead of being held in a field.
     */
    private val prefs: SharedPreferences
        get() = application.getSharedPreferences("default_storage", Context.MODE_PRIVATE)


    fun setLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * commit writes synchronously on the calling thread, unlike the apply used by setLong and the
     * put methods.
     */
    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }


    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    /**
     * A missing key reads as 0.
     */
    fun observeLong(key: String) = Single.defer { Single.just(prefs.getLong(key, 0L)) }

    fun getLong(key: String, defaultValue: Long): Long {
        return prefs.getLong(key, defaultValue)
    }

    fun observeBoolean(key: String, defaultValue: Boolean = false) =
        Single.defer { Single.just(prefs.getBoolean(key, defaultValue)) }

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * A missing key yields an empty string, never null.
     */
    fun observeString(key: String) = Single.defer {
        val value = prefs.getString(key, "")
        Single.just(value ?: "")
    }

    fun getString(key: String, defaultValue: String): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    fun observeInt(key: String, defaultValue: Int) =
        Single.defer { Single.just(prefs.getInt(key, defaultValue)) }

    fun getInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    /**
     * Reads the string that putDouble writes. A missing or unparsable value gives 0.0.
     */
    fun observeDouble(key: String) =
        Single.defer { Single.just(prefs.getString(key, "0.0")?.toDoubleOrNull() ?: 0.0) }

    fun observeStringSet(key: String): Single<Set<String>> = Single.defer {
        Single.just(getStringSet(key))
    }

    fun getStringSet(key: String): Set<String> {
        return prefs.getStringSet(key, setOf()) ?: setOf()
    }

    fun putLong(key: String, value: Long) = Completable.defer {
        prefs.edit().putLong(key, value).apply()
        Completable.complete()
    }

    fun putBoolean(key: String, value: Boolean) = Completable.defer {
        prefs.edit().putBoolean(key, value).apply()
        Completable.complete()
    }

    /**
     * Passing null removes the key, because SharedPreferences treats a null putString as a
     * removal.
     */
    fun putString(key: String, value: String?) = Completable.defer {
        prefs.edit().putString(key, value).apply()
        Completable.complete()
    }

    fun putInt(key: String, value: Int) = Completable.defer {
        prefs.edit().putInt(key, value).apply()
        Completable.complete()
    }

    fun putDouble(key: String, value: Double) = Completable.defer {
        prefs.edit().putString(key, value.toString()).apply()
        Completable.complete()
    }

    fun putStringSet(key: String, value: Set<String>): Completable = Completable.defer {
        prefs.edit().putStringSet(key, value).apply()
        Completable.complete()
    }

}
