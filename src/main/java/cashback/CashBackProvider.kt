/*
 * Keeps the cashback state in PreferencesStorage under one key; clear writes 0 rather than
 * removing the key.
 */
package cashback

import app.repo.PreferencesStorage
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The cashback state of the signed-in user, dropped on sign-out.
 */
@Singleton
class CashBackProvider @Inject constructor(private val prefs: PreferencesStorage) {
    fun clear() {
        prefs.setLong(CASHBACK_PREF, 0L)
    }

    companion object {
        private const val CASHBACK_PREF = "cashback_pref"
    }
}
