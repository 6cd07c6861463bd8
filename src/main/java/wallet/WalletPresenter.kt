/*
 * Backs the wallet screen. It gives the base presenter pages of operation history and the mobile
 * card balance, adds a mobile card through a web page, and removes the card after a confirmation
 * dialog. The last loaded or given balance is kept in balance, and removal reads the card id from
 * it. Removal runs in order: showRemoveCardDialog posts a dialog with DIALOG_REQUEST_REMOVE, the
 * answer returns through onActivityResult with that request code, and only RESULT_OK leads to
 * removeCard, which shows a message and navigates back once the wallet is deleted.
 */
package wallet

import android.app.Activity
import android.content.Intent
import app.screens.DialogScreen
import app.screens.Screen
import app.auth.AuthInteractor
import app.auth.HistoryInteractor
import app.auth.MobileCardInteractor
import ed.BaseWalletPresenter
import dialogs.DatePickerHelper
import mappers.BalanceMapper
import items.BalanceItem
import hd.OperationItem
import id.OperationMapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import paging.Page
import util.ResourceManager
import ru.lorririx.volga.model.Balance
import ru.datapax.yaroslavl.R

class WalletPresenter @Inject constructor(
    authInteractor: AuthInteractor,
    private val historyInteractor: HistoryInteractor,
    private val mobileCardInteractor: MobileCardInteractor,
    private val resourceManager: ResourceManager
) : BaseWalletPresenter(authInteractor) {

    private val balanceMapper = BalanceMapper(resourceManager)
    private val operationMapper = OperationMapper(resourceManager)

    /**
     * Each page from history is mapped to display items as a whole list.
     */
    override fun loadOperations(page: Page): Observable<List<OperationItem>> =
        historyInteractor.getOperations(page)
            .map { operationMapper.mapAll(it) }

    /**
     * The raw balance is stored before mapping so that a later card removal can read the card id.
     */
    override fun loadBalance(): Observable<BalanceItem> =
        mobileCardInteractor.getBalance().doOnNext { balance = it }.map { balanceMapper.map(it) }

    override fun clearState() {
    }

    override fun addMobile() {
        val addMobile = mobileCardInteractor.addMobileCard()
            .doOnSubscribe { showProgress() }
            .doOnTerminate { hideProgress() }
            .observeOn(AndroidSchedulers.mainThread())

        // On success, the URL from the response opens as a root web view screen.
        subscribeObservable(addMobile) { response ->
            sendNavigation(Screen.WebViewBaseScreen.RootWebViewScreen(response.url))
        }
    }

    override fun openAddPass() {
        sendNavigation(Screen.ReplenishPassScreen)
    }

    fun showRemoveCardDialog() {
        val dialog = DatePickerHelper.Builder()
            .setMessage(R.string.card_removed_dlg_message)
            .setPositiveButton(android.R.string.ok)
            .setNegativeButton(android.R.string.cancel)
            .build()

        dialogLiveData.setValue(DialogScreen(dialog, REMOVE_CARD_DLG_TAG, DIALOG_REQUEST_REMOVE))
    }

    /**
     * A cancelled removal dialog is also passed to super with its request code, as are all other
     * request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            DIALOG_REQUEST_REMOVE -> {
                if (resultCode == Activity.RESULT_OK) {
                    removeCard()
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun removeCard() {
        // Does nothing unless the balance shown (from setBalance or the last load) has a card
        // wallet, so confirming the dialog before the balance arrives removes nothing.
        balance?.cardWallet?.let { card ->
            val removeCard = mobileCardInteractor.removeWallet(card.id)
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .observeOn(AndroidSchedulers.mainThread())

            subscribeCompletable(removeCard) {
                messageLiveData.value = resourceManager.getString(R.string.replenish_card_removed_label)
                navigateBack()
            }
        }
    }

    private var balance: Balance? = null

    /**
     * Replaces the stored balance, shows its mapped form at once, then reloads; a null balance
     * goes to the mapper as is.
     */
    fun setBalance(balance: Balance?) {
        this.balance = balance
        balanceLiveData.value = balanceMapper.map(balance)
        refresh()
    }

    companion object {
        const val REMOVE_CARD_DLG_TAG = "remove_dlg"
        const val DIALOG_REQUEST_REMOVE = 2
    }
}
