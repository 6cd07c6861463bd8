/*
 * Shows one balance and its operations, loading more whenever the list reaches its end. The
 * presenter owns all data: the activity forwards taps and scrolls to it, redraws from its two
 * LiveData streams and seeds it with the Balance from the intent.
 */
package ru.lorririx.volga.ui.operations

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.SimpleItemsAdapter
import base.BaseActivity
import hd.OperationItem
import javax.inject.Inject
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.Balance
import util.setVisible
import wallet.WalletPresenter

/**
 * The wallet of the balance it is opened with: the balance, its operations page by page, adding
 * a mobile wallet or a pass, and removing the card wallet.
 */
class OperationsActivity : BaseActivity<WalletPresenter>() {

    companion object {
        private const val EXTRA_BALANCE = "balance"

        fun createArgs(balance: Balance?): Bundle = bundleOf(EXTRA_BALANCE to balance)
    }

    /**
     * Set by method injection; while it is null, every call is skipped through a null-safe call.
     */
    private var presenter: WalletPresenter? = null
    private val adapter = OperationsAdapter()

    override fun getPresenter(): WalletPresenter? = presenter

    @Inject
    fun injectPresenter(presenter: WalletPresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.operations_activity)
        val recycler = findViewById<RecyclerView>(R.id.operationsRecycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // canScrollVertically(1) is false once the bottom is reached. RecyclerView also calls
        // onScrolled after a layout, so a first page shorter than the screen asks for the next one
        // too.
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) presenter?.loadNextPage()
            }
        })
        findViewById<View>(R.id.addMobileButton).setOnClickListener { presenter?.addMobile() }
        findViewById<View>(R.id.addPassButton).setOnClickListener { presenter?.openAddPass() }
        findViewById<View>(R.id.removeCardButton).setOnClickListener { presenter?.showRemoveCardDialog() }
        // The remove-card button shows only when the balance has a card.
        presenter?.balanceLiveData?.observe(this, Observer {
            findViewById<TextView>(R.id.cashValue).text = it.cashText
            findViewById<TextView>(R.id.passValue).text = it.passText
            findViewById<View>(R.id.removeCardButton).setVisible(it.card != null)
        })
        presenter?.operationsLiveData?.observe(this, Observer {
            // The adapter's list is replaced and every row is redrawn.
            adapter.setItems(it)
            adapter.notifyDataSetChanged()
        })
        // The observers are attached first. The balance may be null, since createArgs accepts
        // null, and the untyped getParcelableExtra is deprecated on newer platforms, hence the
        // suppression.
        @Suppress("DEPRECATION")
        presenter?.setBalance(intent.getParcelableExtra(EXTRA_BALANCE))
    }

    /** Back from a screen it opened, such as a pass purchase: the wallet loads again. */
    override fun onRestart() {
        super.onRestart()
        presenter?.refresh()
    }

    /**
     * Fills each row from the item's title, amountText and dateText.
     */
    private class OperationsAdapter : SimpleItemsAdapter<OperationItem>(R.layout.operation_item) {
        override fun bind(view: View, item: OperationItem) {
            view.findViewById<TextView>(R.id.operationTitle).text = item.title
            view.findViewById<TextView>(R.id.operationAmount).text = item.amountText
            view.findViewById<TextView>(R.id.operationDate).text = item.dateText
        }
    }
}
