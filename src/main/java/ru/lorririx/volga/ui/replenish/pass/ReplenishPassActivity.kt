/*
 * Hosts a PassesView and wires it to an injected ReplenishPassPresenter. Taps go to onPassClick,
 * the presenter's passes LiveData feeds setPasses, and loadPasses is called after the observer is
 * attached.
 */
package ru.lorririx.volga.ui.replenish.pass

import android.os.Bundle
import androidx.lifecycle.Observer
import javax.inject.Inject
import base.BaseActivity
import md.ReplenishPassPresenter
import ru.datapax.yaroslavl.R

class ReplenishPassActivity : BaseActivity<ReplenishPassPresenter>() {

  private var presenter: ReplenishPassPresenter? = null

  override fun getPresenter(): ReplenishPassPresenter? {
    return presenter
  }

  /**
   * Set by setter injection; until then getPresenter returns null and the safe calls in onCreate
   * do nothing.
   */
  @Inject
  fun setPresenter(presenter: ReplenishPassPresenter?) {
    this.presenter = presenter
  }

  /**
   * Shows the passes the presenter loads, grouped by type; a tapped pass is bought.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.replenish_pass_activity)
    val passesView = findViewById<PassesView>(R.id.passesView)
    passesView.onPassClickListener = { getPresenter()?.onPassClick(it) }
    getPresenter()?.getPasses()?.observe(this, Observer { passesView.setPasses(it) })
    getPresenter()?.loadPasses()
  }
}
