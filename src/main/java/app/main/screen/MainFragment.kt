/*
 * Shows the main screen: a mobile balance block, a bank card list, a services grid and a
 * swipe-to-refresh container, all fed by MainViewModel. Observers registered in onCreate push
 * balance, cards, services and the loading flag into the views. View clicks go back to the
 * presenter or open screens directly through openScreen. Data is requested on every onStart and on
 * each pull to refresh. While the view exists, a host activity that is a PermissionsView drives
 * the bottom margin through bottomPaddingListener, which is detached in onDestroyView.
 */
package app.main.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import base.BaseFragment
import items.BalanceItem
import items.CardItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.lorririx.volga.ui.main.widget.MainCardsView
import ru.lorririx.volga.ui.main.widget.MainMobileView
import ru.lorririx.volga.ui.main.widget.MainServicesView
import app.location.PermissionsView
import app.screens.PassRequest
import app.screens.Screen
import ru.datapax.yaroslavl.R
import util.setVisible
import javax.inject.Inject

class MainFragment : BaseFragment<MainViewModel>() {

    /**
     * The getter is renamed for the JVM because the property's default getter name would clash
     * with the getPresenter override below; every use goes through ?., so calls made before
     * injection do nothing.
     */
    @set:Inject @get:JvmName("presenterValue")
    var presenter: MainViewModel? = null
    override fun getPresenter() = presenter

    /**
     * These getters run findViewById on every access and throw through requireView when no view
     * exists, so they may only be read between onViewCreated and onDestroyView.
     */
    private val swipeRefresh get() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
    private val servicesView get() = requireView().findViewById<MainServicesView>(R.id.servicesView)
    private val mobileView get() = requireView().findViewById<MainMobileView>(R.id.mobileView)
    private val cardsView get() = requireView().findViewById<MainCardsView>(R.id.cardsView)
    private val progressView get() = requireView().findViewById<View>(R.id.progressView)
    private val unAuthView get() = requireView().findViewById<View>(R.id.unAuthView)
    private val bottomPaddingView get() = requireView().findViewById<View>(R.id.bottomPaddingView)

    // Keeps the bottom margin of the content in sync with the host activity's bottom inset
    private val bottomPaddingListener: (Int) -> Unit = { paddingBottom ->
        val layoutParams = bottomPaddingView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, paddingBottom)
        bottomPaddingView.layoutParams = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? PermissionsView)?.setOnRightButtonListener(bottomPaddingListener)
        setupListeners()
    }

    /**
     * The padding listener reads bottomPaddingView through requireView, which would throw from
     * here on, so a no-op replaces it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone: the inset no longer reaches it.
        (activity as? PermissionsView)?.setOnRightButtonListener {}
    }

    /**
     * Runs each time the fragment becomes visible again, so balance and cards are reloaded on
     * every return to this screen.
     */
    override fun onStart() {
        super.onStart()
        presenter?.loadData()
    }

    private fun setupListeners() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            // The map item opens MapsScreen and any other menu item opens MenuScreen; returning
            // true marks the click as handled.
            openScreen(PassRequest(if (it.itemId == R.id.mapItem) Screen.MapsScreen else Screen.MenuScreen))
            true
        }
        swipeRefresh.apply {
            setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            setOnRefreshListener { presenter?.loadData() }
        }

        servicesView.apply {
            onItemClick = { presenter?.onServiceClicked(it) }
        }

        mobileView.apply {
            walletsListener = { presenter?.onBalanceInfoClicked() }
            cardWalletListener = { presenter?.onBalanceClicked() }
            addWalletListener = { presenter?.addMobileCard() }
            infoListener = { openScreen(PassRequest(Screen.TutorialIntroScreen(false))) }
        }

        cardsView.apply {
            setOnItemClickListener { presenter?.onCardSelected(it.cardId) }
            setOnAddCardListener { showAddCardChoice() }
            infoListener = { openScreen(PassRequest(Screen.TutorialIntroScreen(true))) }
        }
    }

    override fun onError(th: Throwable) = Unit

    override fun hideRefreshing() {
        super.hideRefreshing()
        // Stops the pull-to-refresh spinner after the base class handling.
        swipeRefresh.isRefreshing = false
    }

    private fun showBalance(balance: BalanceItem) {
        mobileView.run {
            setVisible(true)
            setBalance(balance)
        }
    }

    private fun showCards(cards: List<CardItem>) {
        progressView.setVisible(false)
        cardsView.run {
            // The view is shown only when the cads_enable flag is set, yet the cards are passed to
            // it either way.
            setVisible(this@MainFragment.resources.getBoolean(R.bool.cads_enable))
            setCards(cards)
        }
    }

    private fun showAddCardChoice() {
        // A nonzero add_bank_card_visibility opens AddCardScreen directly; zero opens
        // ChooseCardScreen instead.
        if (resources.getInteger(R.integer.add_bank_card_visibility) != 0)
            openScreen(PassRequest(Screen.AddCardScreen))
        else
            openScreen(PassRequest(Screen.ChooseCardScreen))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LiveData delivers only while this fragment is at least started, which comes after
        // onViewCreated, so the view getters used inside these observers find a view.
        presenter?.balanceLiveData?.observe(this, Observer { showBalance(it) })
        presenter?.cardsLiveData?.observe(this, Observer { showCards(it) })
        presenter?.servicesLiveData?.observe(this, Observer { servicesView.items = it })
        presenter?.loadingLiveData?.observe(this, Observer {
            // True shows the refreshable content and hides unAuthView; false does the reverse.
            swipeRefresh.setVisible(it)
            unAuthView.setVisible(!it)
        })
    }
}
