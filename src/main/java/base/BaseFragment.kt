/*
 * Does for fragments what BaseActivity does for activities. Attaching injects through the
 * application and calls the presenter's onAttach, onCreate calls onSetup, and onViewCreated binds
 * the presenter's events to the view lifecycle through Navigator. Dialogs are shown with this
 * fragment as their target, so Navigator.sendResult delivers their answers to onActivityResult
 * here, which passes them on to the presenter. Errors go to an ErrorHandler set from outside, or
 * else to a toast.
 */
package base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.screens.PassRequest
import screens.ErrorHandler

/**
 * A fragment with a presenter: injected on attach, it forwards its lifecycle and results to the
 * presenter and carries out the presenter's events.
 */
abstract class BaseFragment<P : BaseViewModel> : Fragment() {

    /**
     * Stays null until setErrorHandler is called; after that it takes every error the presenter
     * reports.
     */
    private var errorHandler: ErrorHandler? = null

    abstract fun getPresenter(): P?

    override fun onAttach(context: Context) {
        // Injected before super.onAttach and before getPresenter, so an injected presenter exists
        // by the time onAttach is forwarded to it.
        BaseActivity.inject(this, context.applicationContext as? android.app.Application)
        super.onAttach(context)
        getPresenter()?.onAttach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onSetup runs after the presenter's onAttach, once each time the fragment is created.
        getPresenter()?.onSetup()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = getPresenter() ?: return
        // Bound to viewLifecycleOwner, so observers stop with the view, and a recreated view binds
        // again without leaving duplicates.
        Navigator.bind(presenter, viewLifecycleOwner, { activity }, { onError(it) }) { event ->
            @Suppress("DEPRECATION")
            event.dialog.setTargetFragment(this, event.requestCode)
            event.dialog.show(parentFragmentManager, event.tag)
        }
        // Only the hide side is handled: false ends refreshing, and true is ignored.
        presenter.progressLiveData.observe(viewLifecycleOwner, Observer { if (!it) hideRefreshing() })
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.onStart()
    }

    override fun onResume() {
        super.onResume()
        getPresenter()?.onResume()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getPresenter()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDetach() {
        getPresenter()?.onDetach()
        super.onDetach()
    }

    override fun onDestroy() {
        // Subscriptions added in onAttach are cleared here too, so they end with the fragment, not
        // with its view.
        getPresenter()?.onCleared()
        super.onDestroy()
    }

    fun setErrorHandler(handler: ErrorHandler) {
        errorHandler = handler
    }

    open fun openScreen(screenLaunch: PassRequest) {
        // Does nothing while the fragment has no activity.
        activity?.let { Navigator.open(it, screenLaunch.screen) }
    }

    open fun onError(th: Throwable) {
        // The toast is the fallback when no ErrorHandler has been set.
        errorHandler?.handle(th) ?: Navigator.showMessage(activity, th)
    }

    open fun hideRefreshing() {}
}
