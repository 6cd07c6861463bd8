/*
 * Starts a bank-card binding through the presenter on first creation and shows a progress overlay
 * while the presenter reports work.
 */
package ru.lorririx.volga.ui.cards.add

import android.os.Bundle
import android.view.View
import app.bankcard.AddBankCardPresenter
import base.BaseActivity
import javax.inject.Inject
import ru.datapax.yaroslavl.R
import util.setVisible

/**
 * Adding a bank card: asks the server for its binding page and opens it in the web view.
 */
class AddCardActivity : BaseActivity<AddBankCardPresenter>() {

    /**
     * Set by method injection and null until then, so every use goes through a null-safe call.
     */
    private var presenter: AddBankCardPresenter? = null

    override fun getPresenter(): AddBankCardPresenter? = presenter

    @Inject
    fun injectPresenter(presenter: AddBankCardPresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_card_activity)
        // Only on first creation, so a rotation does not ask for a second binding.
        if (savedInstanceState == null) presenter?.addBankCard()
    }

    /**
     * The progress value is ignored; the overlay is only shown.
     */
    override fun showProgress(progress: Int) {
        findViewById<View>(R.id.progressView).setVisible(true)
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progressView).setVisible(false)
    }
}
