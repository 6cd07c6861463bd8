/*
 * Shows a single ride and the ways to pay for it, driven by an injected RidePresenter. The ride
 * LiveData fills the title, the RideView, the payment list and the price label, and the close
 * event disables the payment list. Station button taps, ticket count changes and payment taps are
 * sent back to the presenter. The intent extra written by createArgs is passed to loadRide once
 * the observers are attached.
 */
package ru.lorririx.volga.ui.ride

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import nd.PaymentAdapter
import nd.RidePresenter
import decoration.SpacingDecoration
import od.Ride
import base.BaseActivity
import ru.datapax.yaroslavl.R
import util.dpToPx
import util.setVisible

class RideActivity : BaseActivity<RidePresenter>() {

  private var presenter: RidePresenter? = null

  /**
   * One adapter lives for the whole screen; the close event disables it and the next non-fixed
   * ride update enables it again.
   */
  private val paymentAdapter = PaymentAdapter()

  private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
  private val containerView get() = findViewById<View>(R.id.containerView)
  private val titleLabel get() = findViewById<TextView>(R.id.titleLabel)
  private val rideView get() = findViewById<RideView>(R.id.rideView)
  private val paymentRecycler get() = findViewById<RecyclerView>(R.id.paymentRecycler)
  private val ticketCounterView get() = findViewById<TicketCounterView>(R.id.ticketCounterView)
  private val priceLabel get() = findViewById<TextView>(R.id.priceLabel)

  override fun getPresenter(): RidePresenter? {
    return presenter
  }

  @Inject
  fun setPresenter(presenter: RidePresenter?) {
    this.presenter = presenter
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.ride_activity)
    setSupportActionBar(toolbar)
    setupPaymentList()
    setupRideView()
    getPresenter()?.getRide()?.observe(this, Observer {
      // The content container stays as the layout defines it until the first ride arrives.
      containerView.setVisible(true)
      titleLabel.text = it.title()
      rideView.setData(it)
      updateRide(it)
    })

    getPresenter()?.getCloseEvent()?.observe(this, Observer {
      paymentAdapter.setEnabled(false)
    })

    // The key must match the one written by createArgs.
    getPresenter()
      ?.loadRide(intent.getStringExtra("extra_from_source"))
  }

  private fun setupRideView() {
    rideView.startBtnListener = {
      getPresenter()?.onStartClick()
    }
    rideView.endBtnListener = {
      getPresenter()?.onEndClick()
    }
    // The counter's minimum is 1, and each change reports the new count to the presenter.
    ticketCounterView.setMinCount(1) {
      getPresenter()?.onTicketCountChanged(it)
    }
  }

  private fun setupPaymentList() {
    paymentRecycler.let {
      it.adapter = paymentAdapter
      it.layoutManager = LinearLayoutManager(this)
      val spacing = dpToPx(6, resources)
      it.addItemDecoration(SpacingDecoration(spacing, edgeSpacing = 0))
    }
    // The presenter receives this activity together with the tapped payment item.
    paymentAdapter.setOnItemClickListener { getPresenter()?.onPaymentClick(this, it) }
  }

  private fun updateRide(ride: Ride) {
    // For a fixed route the payment options are cleared and the counter hidden. priceLabel is not
    // touched in this branch, so it keeps whatever text it last had.
    if (ride.isFixedRoute()) {
      paymentAdapter.setItems(listOf())
      ticketCounterView.setVisible(false)
    } else {
      paymentAdapter.setEnabled(true)
      paymentAdapter.setItems(ride.prices())
      // The counter appears only when the multiple_tickets_enabled resource is true.
      ticketCounterView.setVisible(resources.getBoolean(R.bool.multiple_tickets_enabled))
      showPrices(ride.prices().map { it.text() })
    }
  }

  private fun showPrices(prices: List<Spannable>) {
    // Duplicates are judged by plain text, so styling is ignored. For example, texts "50", "50"
    // and "70" become "50 or 70", keeping the spans of the first copy of each. The separator is
    // the localized "or" with spaces around it.
    val or = " ${getString(R.string.or)} "
    // Prices with the same text are shown only once
    priceLabel.text = prices.distinctBy { it.toString() }.joinTo(SpannableStringBuilder(), or)
  }

  companion object {
    /**
     * Builds the extras that onCreate reads back under the same key.
     */
    fun createArgs(fromSource: String): Bundle {
      val bundle = Bundle()
      bundle.putString("extra_from_source", fromSource)
      return bundle
    }
  }
}
