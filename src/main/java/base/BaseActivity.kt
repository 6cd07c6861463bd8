/*
 * Ties an AppCompat activity to its presenter. onCreate injects, binds the presenter's commands,
 * messages, errors and dialogs through Navigator, and maps progressLiveData to showProgress and
 * hideProgress. Lifecycle calls and activity results are forwarded later, and onDestroy clears the
 * presenter's subscriptions. Dialogs shown here carry their request code in their arguments, which
 * Navigator.sendResult reads to send the answer back to this presenter.
 */
package base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.screens.PassRequest
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

/**
 * An activity with a presenter. Injection runs before the presenter is read; an activity with
 * nothing to inject needs no binding.
 */
abstract class BaseActivity<P : BaseViewModel> : AppCompatActivity() {

    /**
     * May return null for an activity with no presenter; every forwarding call below is then
     * skipped.
     */
    abstract fun getPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        inject(this)
        super.onCreate(savedInstanceState)
        // Without a presenter nothing is bound, so no progress or message ever reaches this
        // activity.
        getPresenter()?.let { presenter ->
            Navigator.bind(presenter, this, { this }, { Navigator.showMessage(this, it) }) { event ->
                event.dialog.arguments = (event.dialog.arguments ?: Bundle()).apply {
                    // Navigator.sendResult reads REQUEST_CODE from these arguments. Existing
                    // arguments are kept and only this key is added or replaced; with the
                    // DialogScreen default, -1 is stored.
                    putAll(bundleOf(Navigator.REQUEST_CODE to event.requestCode))
                }
                event.dialog.show(supportFragmentManager, event.tag)
            }
            presenter.progressLiveData.observe(this, androidx.lifecycle.Observer {
                // 0 is passed as the progress value; both methods do nothing unless a subclass
                // overrides them.
                if (it) showProgress(0) else hideProgress()
            })
        }
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.onStart()
    }

    override fun onResume() {
        super.onResume()
        getPresenter()?.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getPresenter()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The presenter's subscriptions are disposed before the activity is torn down.
        getPresenter()?.onCleared()
        super.onDestroy()
    }

    open fun showProgress(progress: Int) {}

    open fun hideProgress() {}

    /**
     * Opens on this activity itself, so fragment screens go into its container.
     */
    fun launchScreen(request: PassRequest) = Navigator.open(this, request.screen)

    fun navigate(request: PassRequest) = launchScreen(request)

    companion object {
        /**
         * Injects through the app's dispatching injector where it has a binding for the class.
         */
        @Suppress("UNCHECKED_CAST")
        fun inject(target: Any, application: android.app.Application? = (target as? android.app.Activity)?.application) {
            // Without an application that implements HasAndroidInjector, injection is skipped
            // without an error. maybeInject returns a non-null Boolean, so the fallback to inject
            // runs only when the cast to DispatchingAndroidInjector fails, not when maybeInject
            // finds no binding.
            val injector = (application as? HasAndroidInjector)?.androidInjector() ?: return
            (injector as? DispatchingAndroidInjector<Any>)?.maybeInject(target) ?: injector.inject(target)
        }
    }
}
