/*
 * Every subscription helper feeds one CompositeDisposable and one error consumer, and failures go
 * to onError. Screen actions are LiveData values that Navigator.bind observes, so a presenter only
 * sets values and never touches views. The helpers differ in threading: subscribeSingle,
 * subscribeObservable, track and subscribeCompletable observe on the main thread, while
 * subscribeSafely and subscribeWithRetry do not. The screen must call onCleared on destroy for the
 * subscriptions to end.
 */
package base

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import app.auth.AuthInteractor
import app.screens.DialogScreen
import app.screens.Screen
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import util.LiveEvent

/**
 * The presenter of a screen: keeps its subscriptions until the screen is destroyed, and tells
 * the screen through events what to show (progress, messages, dialogs) and where to go.
 * With an AuthInteractor, loadingLiveData follows the signed-in state.
 */
open class BaseViewModel(private val authInteractor: AuthInteractor? = null) {

    /**
     * Owned by this presenter and emptied only in onCleared.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set in this class only from onAttach when an AuthInteractor is given; it is open so
     * subclasses can replace it.
     */
    open val loadingLiveData = MutableLiveData<Boolean>()
    val progressLiveData = MutableLiveData<Boolean>()
    val messageLiveData = MutableLiveData<String>()
    /**
     * Read by Navigator.bind, which carries out each command on the host activity.
     */
    val commands = LiveEvent<Command>()
    /**
     * Every error from the subscription helpers ends up here through onError.
     */
    val errorEvent = LiveEvent<Throwable>()
    /**
     * Exposed only through getDialogEvent; nothing in this class sets a value.
     */
    private val dialogEvent = LiveEvent<DialogScreen>()

    /**
     * One instance shared by all helpers. It calls the open onError, so a subclass override
     * catches every helper's errors.
     */
    val errorConsumer: Consumer<Throwable> = Consumer { onError(it) }

    /**
     * Each case maps to one Navigator action: open a screen, setResult with RESULT_OK, a back
     * press, or finish.
     */
    sealed class Command {
        class Navigate(val screen: Screen<*>) : Command()
        class Result(val data: Intent) : Command()
        object Back : Command()
        object Finish : Command()
    }

    /**
     * The block runs at once and its Disposable is kept until onCleared. Because onCleared only
     * clears the container and does not dispose it, additions made after it are still kept.
     */
    fun addDisposable(block: () -> Disposable) {
        disposables.add(block())
    }

    /**
     * These three aliases behave exactly like addDisposable.
     */
    fun subscribeEvents(block: () -> Disposable) = addDisposable(block)

    fun launch(block: () -> Disposable) = addDisposable(block)

    fun execute(block: () -> Disposable) = addDisposable(block)

    /**
     * Same as subscribeObservable, but callable from outside subclasses.
     */
    fun <T> track(source: Observable<T>, onNext: (T) -> Unit) = source.subscribeObservable(onNext)

    /**
     * Results arrive on the main thread, so onSuccess may set LiveData values directly.
     */
    protected fun <T> Single<T>.subscribeSingle(onSuccess: (T) -> Unit): Disposable =
        observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, errorConsumer::accept)
            .also { disposables.add(it) }

    protected fun <T> Observable<T>.subscribeObservable(onNext: (T) -> Unit): Disposable =
        observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, errorConsumer::accept)
            .also { disposables.add(it) }

    /**
     * There is no observeOn, so onSuccess runs on the source's thread.
     */
    fun <T> subscribeSafely(source: Observable<T>, onSuccess: Consumer<T>) =
        addDisposable { source.subscribe(onSuccess, errorConsumer) }

    fun subscribeCompletable(source: Completable, onComplete: () -> Unit) =
        addDisposable { source.observeOn(AndroidSchedulers.mainThread()).subscribe(onComplete, errorConsumer::accept) }

    /**
     * With retry, a failed request is tried once more before the error path.
     */
    fun <T> subscribeWithRetry(source: Single<T>, onNext: Consumer<T>, retry: Boolean) =
        addDisposable { (if (retry) source.retry(1) else source).subscribe(onNext, errorConsumer) }

    /**
     * Both go through setProgress, so they can be called from any thread.
     */
    fun onSubscribe() = showProgress()

    fun onTerminate() = hideProgress()

    fun getErrorHandler(): Consumer<Throwable> = errorConsumer

    /**
     * The default error path: progress off and the error handed to the screen.
     */
    open fun onError(error: Throwable) {
        // Progress is hidden first so a failed load does not leave the spinner on.
        hideProgress()
        errorEvent.value = error
    }

    /** Safe off the main thread too (doOnSubscribe/doOnTerminate before observeOn): posted there. */
    fun showProgress() = setProgress(true)

    fun hideProgress() = setProgress(false)

    private fun setProgress(shown: Boolean) {
        // setValue works only on the main thread. Elsewhere postValue delivers the value to it
        // later, and two quick posts can merge into the last one.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) progressLiveData.value = shown
        else progressLiveData.postValue(shown)
    }

    /**
     * All four aliases drive progressLiveData, the same as showProgress and hideProgress, not
     * loadingLiveData.
     */
    fun startLoading() = showProgress()

    fun stopLoading() = hideProgress()

    fun showLoading() = showProgress()

    fun hideLoading() = hideProgress()

    fun getDialogEvent(): LiveEvent<DialogScreen> = dialogEvent

    fun navigate(screen: Screen<*>) {
        // LiveData's setValue needs the main thread, so navigate, navigateBack, finish and
        // setResult throw if called from another thread.
        commands.value = Command.Navigate(screen)
    }

    fun navigateTo(screen: Screen<*>) = navigate(screen)

    fun navigateBack() {
        commands.value = Command.Back
    }

    fun finish() {
        commands.value = Command.Finish
    }

    fun setResult(data: Intent) {
        commands.value = Command.Result(data)
    }

    /**
     * Without an AuthInteractor this does nothing. Each call adds a new subscription, so attaching
     * twice before onCleared runs two checks.
     */
    open fun onAttach() {
        authInteractor?.let { interactor ->
            addDisposable {
                // The result is written to loadingLiveData on the main thread; an error takes the
                // common onError path.
                interactor.isAuthorised()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loadingLiveData.value = it }, errorConsumer::accept)
            }
        }
    }

    open fun onSetup() {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onDetach() {}

    /**
     * Posts Command.Back, which Navigator turns into the host's onBackPressed.
     */
    open fun onBackPressed() = navigateBack()

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onCleared() {
        // clear rather than dispose keeps the container usable after the screen is cleared.
        disposables.clear()
    }
}
