/*
 * Hosts MainFragment in the container and, on a fresh start, opens the Screen passed in its extras
 * on top of it. The container's window insets are forwarded to a single registered bottom-inset
 * listener. Location reporting is switched through the inherited BaseLocationActivity. The
 * presenter arrives by method injection, so getPresenter is null until injection has run.
 */
package ru.lorririx.volga.ui.root

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import app.location.LocationPresenter
import app.location.PermissionsPresenter
import app.location.PermissionsView
import app.main.screen.MainFragment
import app.screens.Screen
import base.Navigator
import javax.inject.Inject
import ru.datapax.yaroslavl.R

/**
 * The main screen's host: shows MainFragment and then opens the screen its extras carry, if any.
 */
class RootActivity : BaseLocationActivity<PermissionsPresenter>(), PermissionsView {

    companion object {
        private const val EXTRA_SCREEN = "extra_screen"

        /**
         * Packs the screen to open after the root; with no argument the extra is null and nothing
         * else opens.
         */
        fun createArgs(previous: Screen<*>? = null): Bundle = bundleOf(EXTRA_SCREEN to previous)
    }

    private var presenter: PermissionsPresenter? = null
    private var bottomInsetListener: ((Int) -> Unit)? = null

    override fun getPresenter(): PermissionsPresenter? = presenter

    @Inject
    fun injectPresenter(presenter: LocationPresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.root_activity)
        // Returns the insets unchanged so the container's children still receive them; only the
        // bottom value is passed on.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container)) { _, insets ->
            bottomInsetListener?.invoke(insets.systemWindowInsetBottom)
            insets
        }
        // On recreation the fragment manager restores MainFragment itself and the extra screen was
        // already opened, so both steps run only on a fresh start.
        if (savedInstanceState == null) {
            // commitNow makes MainFragment present before Navigator.open runs on the next line.
            supportFragmentManager.beginTransaction().add(R.id.container, MainFragment()).commitNow()
            intent.extras?.getParcelable<Screen<*>>(EXTRA_SCREEN)?.let { Navigator.open(this, it) }
        }
    }

    override fun setLocationEnabled(isEnabled: Boolean) = setLocationReports(isEnabled)

    /**
     * The listener gets the bottom inset of the content now and whenever it changes.
     */
    override fun setOnRightButtonListener(listener: (Int) -> Unit) {
        bottomInsetListener = listener
        // Asks for a new insets pass, so the listener installed in onCreate fires with the current
        // value right away.
        ViewCompat.requestApplyInsets(findViewById<View>(R.id.container))
    }

    /**
     * The root screen has no left button, so nothing reaches this listener.
     */
    override fun setOnLeftButtonListener(listener: (Int) -> Unit) = Unit
}
