/*
 * Connects presenters to Android. bind subscribes a host to a presenter's LiveData, and open,
 * showMessage and sendResult carry out the resulting actions. Activities and fragments call bind
 * with a host lookup, an error callback and a dialog-showing callback, and those three are where
 * they differ. Dialog answers come back through sendResult, which needs either a target fragment
 * or the REQUEST_CODE argument that BaseActivity adds.
 */
package base

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.screens.DialogScreen
import app.screens.Screen
import android.widget.Toast
import ru.datapax.yaroslavl.R

/**
 * Carries out a presenter's events on the screen that hosts it.
 */
object Navigator {

    /**
     * An argument key shared by BaseActivity, which writes it, and sendResult, which reads it.
     */
    const val REQUEST_CODE = "base.request_code"

    /**
     * Starts an activity screen or an intent; a fragment screen replaces the host's container
     * and goes on the back stack.
     */
    fun open(activity: FragmentActivity, screen: Screen<*>) {
        val target = screen.activityClass
        // Order matters here. A ready intent takes priority over activityClass, and a Fragment
        // class is checked before the class is treated as an activity. A screen with neither an
        // intent nor a class does nothing.
        when {
            screen.intent != null -> activity.startActivity(screen.intent)
            target != null && Fragment::class.java.isAssignableFrom(target) -> {
                // newInstance needs a public constructor with no arguments; the fragment's
                // arguments come only from screen.extras.
                val fragment = target.newInstance() as Fragment
                fragment.arguments = screen.extras
                // The host layout must contain R.id.container. The back stack entry is named after
                // the fragment class, so back returns to the previous fragment.
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(target.name)
                    .commit()
            }
            target != null -> {
                val intent = Intent(activity, target)
                screen.extras?.let { intent.putExtras(it) }
                // NEW_TASK with CLEAR_TASK drops the current task, so back does not return to the
                // screens that were open before.
                if (screen.isClearTask()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                activity.startActivity(intent)
            }
        }
    }

    fun showMessage(activity: FragmentActivity?, error: Throwable) {
        // An error with no message falls back to the generic error text; with a null activity
        // nothing is shown.
        activity?.let { Toast.makeText(it, error.message ?: it.getString(R.string.error_message), Toast.LENGTH_LONG).show() }
    }

    fun bind(presenter: BaseViewModel, owner: LifecycleOwner, activity: () -> FragmentActivity?,
             onError: (Throwable) -> Unit, showDialog: (DialogScreen) -> Unit) {
        // The host is looked up on each event because a fragment's activity can be null while it
        // is detached; events that arrive then are dropped.
        presenter.commands.observe(owner, Observer { command ->
            val host = activity() ?: return@Observer
            when (command) {
                is BaseViewModel.Command.Navigate -> open(host, command.screen)
                is BaseViewModel.Command.Result -> host.setResult(Activity.RESULT_OK, command.data)
                // Goes through the activity's onBackPressed, so its fragment back stack and back
                // callbacks still apply.
                BaseViewModel.Command.Back -> host.onBackPressed()
                BaseViewModel.Command.Finish -> host.finish()
                // A null command value does nothing.
                null -> Unit
            }
        })
        presenter.messageLiveData.observe(owner, Observer { message ->
            activity()?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
        })
        // The host decides how to show errors: BaseActivity shows a toast, and BaseFragment tries
        // its ErrorHandler first.
        presenter.errorEvent.observe(owner, Observer { onError(it) })
        presenter.getDialogEvent().observe(owner, Observer { showDialog(it) })
    }

    /**
     * Hands a dialog's answer to whoever showed it: its target fragment, or the presenter of the
     * activity that showed it.
     */
    fun sendResult(dialog: DialogFragment, resultCode: Int, data: Intent? = null) {
        // BaseFragment sets targetFragment; dialogs shown by an activity have none.
        val target = dialog.targetFragment
        if (target != null) {
            target.onActivityResult(dialog.targetRequestCode, resultCode, data)
        } else {
            // A dialog with no REQUEST_CODE argument is ignored, and so is one whose activity is
            // not a BaseActivity. With the DialogScreen default, the presenter receives -1.
            val requestCode = dialog.arguments?.getInt(REQUEST_CODE) ?: return
            (dialog.activity as? BaseActivity<*>)?.getPresenter()?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
