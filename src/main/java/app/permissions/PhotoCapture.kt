/*
 * Adds a fragment without a view for each permission request or photo. That fragment turns the
 * platform callback into one Rx emission and removes itself. request emits a PermissionResult;
 * takePhoto saves the camera's bitmap to a cache file and emits its Uri.
 */
package app.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Maybe
import io.reactivex.Observable
import java.io.File
import io.reactivex.Single

/**
 * The permissions (and camera) of one screen: checks permissions and asks the user for them
 * through a fragment without a view added to the activity.
 */
class PhotoCapture(private val activity: FragmentActivity) {

    /**
     * Checked when subscribed, not when called; an empty list gives true.
     */
    fun hasPermissions(vararg permissions: String): Single<Boolean> = Single.fromCallable {
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Emits one result and completes: GRANTED at once when all are held; otherwise the user's
     * answer, SETTINGS when a denied permission may not be asked again.
     */
    fun request(permissions: Array<String>): Observable<PermissionResult> = Observable.create { emitter ->
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            emitter.onNext(PermissionResult.GRANTED)
            emitter.onComplete()
            return@create
        }
        val fragment = RequestFragment()
        fragment.onResult = { result ->
            emitter.onNext(result)
            emitter.onComplete()
        }
        // The commit runs at once so the fragment is attached before requestPermissions, which
        // throws on a detached fragment.
        activity.supportFragmentManager.beginTransaction().add(fragment, RequestFragment.TAG).commitNowAllowingStateLoss()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, RequestFragment.REQUEST_CODE)
    }

    /**
     * Receives the answer to one request, then removes itself.
     */
    class RequestFragment : Fragment() {
        /**
         * Set by request before the fragment is added; it is invoked once, from
         * onRequestPermissionsResult.
         */
        var onResult: ((PermissionResult) -> Unit)? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The two fragments use different codes, so neither reacts to the other's result.
            if (requestCode != REQUEST_CODE) return
            // A missing grant entry counts as denied, so a shorter grant array cannot pass as
            // granted.
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            @Suppress("DEPRECATION")
            val result = when {
                // The platform delivers empty arrays when a request is interrupted; that counts as
                // DENIED.
                permissions.isEmpty() -> PermissionResult.DENIED
                denied.isEmpty() -> PermissionResult.GRANTED
                // Example: camera denied while the system would still show a rationale gives
                // DENIED; denied with no rationale left for any permission gives SETTINGS.
                denied.none { shouldShowRequestPermissionRationale(it) } -> PermissionResult.SETTINGS
                else -> PermissionResult.DENIED
            }
            // The fragment is removed before notifying, and the removal is still allowed after
            // state is saved.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            onResult?.invoke(result)
        }

        companion object {
            const val TAG = "app.permissions.request"
            const val REQUEST_CODE = 4171
        }
    }

    /**
     * Takes a photo with the device's camera app and emits the file it is saved in; completes
     * empty when the user backs out.
     */
    fun takePhoto(): Maybe<Uri> = Maybe.create { emitter ->
        val fragment = CaptureFragment()
        // Null means the user cancelled or the result held no bitmap, and it ends the Maybe empty.
        fragment.onResult = { photo ->
            if (photo == null) emitter.onComplete()
            else {
                // createTempFile picks a unique name in the cache directory, so repeated photos
                // never overwrite each other.
                val file = File.createTempFile("photo", ".jpg", activity.cacheDir)
                // JPEG at quality 90; use closes the stream even if compress throws.
                file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                emitter.onSuccess(Uri.fromFile(file))
            }
        }
        // The same immediate commit as in request, so startActivityForResult runs on an attached
        // fragment.
        activity.supportFragmentManager.beginTransaction().add(fragment, CaptureFragment.TAG).commitNowAllowingStateLoss()
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CaptureFragment.REQUEST_CODE)
    }

    /**
     * Receives the camera's photo, then removes itself.
     */
    class CaptureFragment : Fragment() {
        var onResult: ((Bitmap?) -> Unit)? = null

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_CODE) return
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            @Suppress("DEPRECATION")
            onResult?.invoke(if (resultCode == Activity.RESULT_OK) data?.extras?.get("data") as? Bitmap else null)
        }

        companion object {
            const val TAG = "app.permissions.capture"
            const val REQUEST_CODE = 4172
        }
    }

    companion object {
        /** What reading the number of an incoming call (the flash-call code) needs. */
        fun requiredPermissions(): Array<String> =
            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)

        /**
         * Returns the same permissions as requiredPermissions, in a new array on each call.
         */
        fun permissions(): Array<String> = requiredPermissions()

        fun cameraPermission(): String = Manifest.permission.CAMERA
    }
}
