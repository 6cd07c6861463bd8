/*
 * Runs sign-in in one container and finishes on onAuthSuccess, first opening the screen saved by
 * createArgs, if any, through Navigator.open.
 */
package ru.lorririx.volga.ui.auth

import android.os.Bundle
import androidx.core.os.bundleOf
import app.authcode.PhoneAuthFragment
import app.screens.Screen
import base.BaseActivity
import base.BaseViewModel
import base.Navigator
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.auth.AccountEntity

/**
 * Sign-in: the phone screen, then the code screen on the back stack; once signed in, opens the
 * screen it was given as `previous`.
 */
class AuthActivity : BaseActivity<BaseViewModel>() {

    override fun getPresenter(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity)
        // Only on first creation: a recreated activity gets its fragments back from the fragment
        // manager, so adding again would duplicate the phone screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, PhoneAuthFragment())
                .commit()
        }
    }

    fun onAuthSuccess(account: AccountEntity) {
        // With no saved screen, as after createArgs(null), nothing opens; the activity finishes
        // either way.
        intent.extras?.getParcelable<Screen<*>>(PREVIOUS)?.let { Navigator.open(this, it) }
        finish()
    }

    companion object {
        private const val PREVIOUS = "extra_previous"

        fun createArgs(previous: Screen<*>?): Bundle = bundleOf(PREVIOUS to previous)
    }
}
