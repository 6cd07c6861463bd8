/*
 * Loads the passes on sale, one wallet preset group per pass type, and buys one when it is tapped.
 * loadPasses fetches the groups in turn, turns each preset into a pass of its type and publishes
 * them grouped by type through getPasses. onPassClick buys the preset, then posts a message and
 * leaves the screen. Both calls show progress while they run and hand errors to errorConsumer.
 */
package md

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.repo.SchoolRepository
import base.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import model.SchoolPass
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.WalletPreset
import util.ResourceManager

/**
 * Loads the passes on sale and groups them by type: each type is a wallet preset group, numbered
 * in the order of [SchoolPass.Type] from 1.
 */
class ReplenishPassPresenter @Inject constructor(
    private val repository: SchoolRepository,
    private val resourceManager: ResourceManager
) : BaseViewModel() {

    /**
     * A type with no presets has no key in this map.
     */
    private val passes = MutableLiveData<Map<SchoolPass.Type, List<SchoolPass>>>()

    fun getPasses(): LiveData<Map<SchoolPass.Type, List<SchoolPass>>> = passes

    fun loadPasses() {
        addDisposable {
            // concatMap asks for the groups one after another in enum order, so with four types
            // the group ids are 1, 2, 3 and 4, and RIDES is group 1. reduce waits for every
            // request before joining the lists, so one failed group fails the whole load and
            // nothing is published.
            Observable.fromIterable(SchoolPass.Type.values().toList())
                .concatMap { type -> repository.getWalletPreset(type.ordinal + 1).map { presets -> presets.map { it.toPass(type) } } }
                .reduce(emptyList<SchoolPass>()) { all, passes -> all + passes }
                .map { list -> list.groupBy { it.type } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .subscribe({ passes.value = it }, errorConsumer)
        }
    }

    /** Buys the tapped pass (its wallet preset) from the cash wallet, then says so and goes back. */
    fun onPassClick(pass: SchoolPass) {
        addDisposable {
            repository.buyPass(pass.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .subscribe({
                    messageLiveData.value = resourceManager.getString(R.string.replenish_pass_bought_label)
                    navigateBack()
                }, errorConsumer)
        }
    }
}

/** A wallet preset of the [type] group as a pass on sale. */
fun WalletPreset.toPass(type: SchoolPass.Type) = SchoolPass(id, type, name, amount = amount)
