/*
 * Drives the school pass screen as a view model. setMinDisplaySize loads the account's bound
 * children and shows the camera, takePhoto previews a shot and runs face detection on a downscaled
 * copy, and confirmPhoto fetches the confirmation code and then the school passes. Results reach
 * the view through LiveData fields, with one-shot LiveEvents for the location request and the two
 * error cases. childId, set by the first call, gates confirmPhoto, and minDisplaySize bounds the
 * decode size, so setMinDisplaySize must run before the other two.
 */
package ru.lorririx.volga.ui.school

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.permissions.PhotoCapture
import app.repo.SchoolRepository
import app.screens.Screen
import base.BaseViewModel
import face.FaceDetector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import md.toPass
import model.SchoolPass
import retrofit2.HttpException
import util.LiveEvent

/**
 * The school pass: a photo of the child is taken and checked for a face, confirming it gets the
 * code to show at school, then the school passes (the school wallet preset group) are shown. The server answers 423 during the
 * holidays and 403 where school passes are not supported.
 */
class SchoolPresenter @Inject constructor(
    private val repository: SchoolRepository
) : BaseViewModel() {

    /**
     * HIDE before any photo is taken, then OK or ERROR depending on whether a face was found in
     * the last photo.
     */
    enum class FaceState { HIDE, OK, ERROR }

    private val faceDetector = FaceDetector()
    private val cameraVisibleEvent = MutableLiveData<Boolean>()
    private val photoPreviewEvent = MutableLiveData<Uri>()
    private val faceStateEvent = MutableLiveData<FaceState>()
    private val codeEvent = MutableLiveData<String>()
    private val locationEvent = LiveEvent<Unit>()
    private val passes = MutableLiveData<List<SchoolPass>>()
    private val holidaysErrorEvent = LiveEvent<Unit>()
    private val noSupportErrorEvent = LiveEvent<Unit>()
    private var minDisplaySize = 0
    /**
     * Null until getBindings answers with at least one child; confirmPhoto does nothing while it
     * is null.
     */
    private var childId: Long? = null

    fun getCameraVisibleEvent(): LiveData<Boolean> = cameraVisibleEvent
    fun getPhotoPreviewEvent(): LiveData<Uri> = photoPreviewEvent
    fun getFaceStateEvent(): LiveData<FaceState> = faceStateEvent
    fun getCodeEvent(): LiveData<String> = codeEvent
    fun getLocationEvent(): LiveData<Unit> = locationEvent
    fun getPasses(): LiveData<List<SchoolPass>> = passes
    fun getHolidaysErrorEvent(): LiveData<Unit> = holidaysErrorEvent
    fun getNoSupportErrorEvent(): LiveData<Unit> = noSupportErrorEvent

    /**
     * The photo is checked at the display's smaller side. Starts the screen: the child bound to
     * the account is looked up and the camera shown; with no child, school passes are unsupported.
     */
    fun setMinDisplaySize(size: Int) {
        minDisplaySize = size
        addDisposable {
            repository.getBindings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ children ->
                    childId = children.firstOrNull()?.id
                    if (childId == null) noSupportErrorEvent.fire()
                    else {
                        faceStateEvent.value = FaceState.HIDE
                        cameraVisibleEvent.value = true
                    }
                }, ::onSchoolError)
        }
    }

    fun takePhoto(capture: PhotoCapture) {
        addDisposable {
            capture.takePhoto().subscribe({ uri ->
                photoPreviewEvent.value = uri
                // Decoding and face detection run in the subscribe callback, on whatever thread
                // capture.takePhoto emits on.
                faceStateEvent.value = if (faceDetector.hasFace(decode(uri))) FaceState.OK else FaceState.ERROR
            }, errorConsumer)
        }
    }

    /**
     * Gets the code for the child, then the child's passes.
     */
    fun confirmPhoto(capture: PhotoCapture) {
        val id = childId ?: return
        addDisposable {
            repository.getConfirmationCode(id)
                .doOnNext {
                    // doOnNext sits before observeOn and runs on an io thread, so the values are
                    // posted rather than set.
                    codeEvent.postValue(it.code)
                    locationEvent.postValue(Unit)
                }
                .flatMap { repository.getWalletPreset(SchoolPass.Type.SCHOOL.ordinal + 1) }
                .map { presets -> presets.map { it.toPass(SchoolPass.Type.SCHOOL) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .subscribe({ passes.value = it }, ::onSchoolError)
        }
    }

    /** A pass is renewed on the pass purchase screen. */
    fun onPassClick(pass: SchoolPass) = navigate(Screen.ReplenishPassScreen)

    private fun onSchoolError(error: Throwable) {
        // A non-HTTP error gives a null code and goes to onError, as does any other status.
        when ((error as? HttpException)?.code()) {
            423 -> holidaysErrorEvent.fire()
            403 -> noSupportErrorEvent.fire()
            else -> onError(error)
        }
    }

    /** Decodes the photo scaled down to about the display's smaller side. */
    private fun decode(uri: Uri) = BitmapFactory.Options().run {
        // The first decode reads only the bounds into outWidth and outHeight; the second decodes
        // pixels with the sample size found.
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(uri.path, this)
        inJustDecodeBounds = false
        inSampleSize = 1
        // Doubles the sample while the halved short side still reaches minDisplaySize. For a
        // 4000x3000 photo and 1080: 3000/2 = 1500 ≥ 1080 gives 2, and 3000/4 = 750 < 1080 stops,
        // so a 2000x1500 bitmap is decoded. A minDisplaySize of 0 keeps full size.
        while (minDisplaySize > 0 && minOf(outWidth, outHeight) / (inSampleSize * 2) >= minDisplaySize) inSampleSize *= 2
        BitmapFactory.decodeFile(uri.path, this)
    }
}
