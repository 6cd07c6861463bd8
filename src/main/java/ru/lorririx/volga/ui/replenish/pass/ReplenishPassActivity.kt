package ru.lorririx.volga.ui.replenish.pass

import javax.inject.Inject
import md.PresenterActivity
import md.ReplenishPassPresenter

class ReplenishPassActivity : PresenterActivity<ReplenishPassPresenter>() {

  private var presenter: ReplenishPassPresenter? = null

  override fun getPresenter(): ReplenishPassPresenter? {
    return presenter
  }

  /**
   * The presenter arrives by method injection, and getPresenter returns null until then.
   */
  @Inject
  fun setPresenter(presenter: ReplenishPassPresenter?) {
    this.presenter = presenter
  }
}
