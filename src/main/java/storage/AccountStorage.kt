/*
 * Persists one account as JSON in preferences and mirrors it in a BehaviorSubject seeded from
 * storage, so getAccount and new observers see the current account at once.
 */
package storage

import app.repo.PreferencesStorage
import com.google.gson.Gson
import io.reactivex.subjects.BehaviorSubject
import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.model.auth.AccountProvider
import util.OptionalValue
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the signed-in account (with its token) in preferences and tells about changes.
 */
@Singleton
class AccountStorage @Inject constructor(private val prefs: PreferencesStorage) : AccountProvider {

    private val gson = Gson()
    /**
     * OptionalValue wraps the account because the subject cannot carry null; a signed-out state
     * travels as an empty wrapper.
     */
    private val changes = BehaviorSubject.createDefault(OptionalValue(read()))

    override fun getAccount(): AccountEntity? = changes.value?.value

    fun observe() = changes.hide()

    fun save(account: AccountEntity?) {
        // Preferences are written before the emit, so an observer that reads them sees the new
        // value; a null account is stored as an empty value, which read treats as none.
        prefs.setString(ACCOUNT_PREF, account?.let { gson.toJson(it) } ?: "")
        changes.onNext(OptionalValue(account))
    }

    private fun read(): AccountEntity? =
        prefs.getString(ACCOUNT_PREF, "").takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, AccountEntity::class.java) }

    companion object {
        private const val ACCOUNT_PREF = "account_pref"
    }
}
