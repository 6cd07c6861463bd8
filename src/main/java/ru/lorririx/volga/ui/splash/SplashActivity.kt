/*
 * Asks AuthInteractor once whether the user is signed in, opens the root screen or the sign-in
 * screen wrapping it, and then finishes.
 */
package ru.lorririx.volga.ui.splash

import android.os.Bundle
import app.auth.AuthInteractor
import app.screens.Screen
import base.BaseActivity
import base.BaseViewModel
import base.Navigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The launcher: opens the main screen when signed in, else sign-in with the main screen next.
 */
class SplashActivity : BaseActivity<BaseViewModel>() {

    @Inject
    lateinit var authInteractor: AuthInteractor

    /**
     * Kept so that onDestroy can drop the answer if the activity goes away before it arrives.
     */
    private var disposable: Disposable? = null

    override fun getPresenter(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable = authInteractor.isAuthorised()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ authorised ->
                Navigator.open(this, if (authorised) Screen.RootScreen() else Screen.AuthScreen(Screen.RootScreen()))
                // Finishing takes the splash out of the back stack; on error the splash stays open
                // behind the message.
                finish()
            }, { Navigator.showMessage(this, it) })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
