/*
 * Holds the phone-entry screen's state and decides what happens on submit. A false validity flag
 * shows an error dialog; otherwise the digits go to AuthInteractor and, on success, the consent
 * event fires and the confirmation screen opens. initService picks the SMS or flash-call
 * description label and, when flash call is on, may show a tutorial whose result returns through
 * onActivityResult. An OK result leads to a permission request using the PhotoCapture kept weakly
 * in serviceRef, and a SETTINGS outcome opens a call-settings dialog. On each resume the URL type
 * name is fetched for the dev settings label.
 */
package app.authcode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.auth.AuthInteractor
import app.auth.SettingsInteractor
import base.BaseViewModel
import dialogs.AppSettingsDialog
import dialogs.DatePickerHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import javax.inject.Inject
import app.permissions.PermissionResult
import app.permissions.PermissionsInteractor
import app.permissions.PhotoCapture
import app.repo.AccountRepository
import ru.lorririx.volga.api.UrlFactory
import ru.datapax.yaroslavl.R
import app.screens.Screen
import app.screens.DialogScreen
import tutorial.TutorialScreen
import util.EmptyConsumer
import util.LiveEvent
import util.ResourceManager

class PhoneAuthViewModel @Inject
constructor(
    private val authInteractor: AuthInteractor,
    private val permissionsInteractor: PermissionsInteractor,
    private val settingsInteractor: SettingsInteractor,
    private val configRepo: AccountRepository,
    private val urlFactory: UrlFactory,
    private val rm: ResourceManager
) : BaseViewModel() {

    // One-shot event that the fragment turns into an SMS consent request; it is set only after a
    // code request succeeds.
    private val consentRequest: LiveEvent<Unit> = LiveEvent()
    private val devSettingsText: MutableLiveData<String> = MutableLiveData()
    private val phoneLabelText: MutableLiveData<String> = MutableLiveData()
    // Empty until observeFlashCallTutorial runs, so with flash call off, checkPermissions returns
    // at once.
    private var serviceRef: WeakReference<PhotoCapture> = WeakReference(null)
    // Starts false and changes only through setPhoneValid, so submitting before the mask reports a
    // complete number shows the wrong-phone dialog.
    private var phoneValid: Boolean = false


    fun initService(service: PhotoCapture) {
        updateDescriptionText(service)
    }

    private fun updateDescriptionText(service: PhotoCapture) {
        // The tutorial check is started only on the flash-call branch.
        val labelId = if (settingsInteractor.config
                .flashCallEnabled.toBoolean()
        ) {
            observeFlashCallTutorial(service)
            R.string.phone_flash_call_description_label
        } else R.string.phone_sms_description_label
        phoneLabelText.setValue(rm.getString(labelId))
    }

    private fun observeFlashCallTutorial(service: PhotoCapture) {
        serviceRef = WeakReference(service)
        // Every value the check emits shows the tutorial dialog; a check that completes without a
        // value shows nothing.
        launch {
            authInteractor
                .checkShowFlashCallTutorial(service)
                .subscribe (
                    {
                        // REQUEST_CHECK_SERVICES brings the tutorial's result to onActivityResult.
                        // Errors from the check are ignored.
                        getDialogEvent().setValue(DialogScreen(TutorialScreen.newInstance(), FLASH_CALL_TUTORIAL, REQUEST_CHECK_SERVICES))
                    }
                ) {

                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume, so the label shows the current value after returning from
        // another screen.
        fetchUrlsType()
    }

    private fun fetchUrlsType() {
        launch {
            urlFactory.getUrlsType()
                .subscribe ({
                    devSettingsText.setValue(it.name)
                }, EmptyConsumer())
        }
    }

    companion object {

        const val WRONG_PHONE_TAG = "wrong_phone_tag"
        const val DLG_CALL_SETTINGS = "tag_dlg_call_settings"
        const val REQUEST_CHECK_SERVICES = 2
        private const val FLASH_CALL_TUTORIAL = "flash_call_tutorial"
    }

    private fun checkPermissions() {
        // If the PhotoCapture has been collected or was never stored, no permission request is
        // made.
        val service = serviceRef.get() ?: return
        launch {
             permissionsInteractor.requestPermissions(
                     PhotoCapture.requiredPermissions(),
                     service
                 )
                 .subscribe ({
                     // Only the SETTINGS result leads to the call-settings dialog; other results
                     // end here, and errors go to EmptyConsumer.
                     if (it === PermissionResult.SETTINGS) {
                         showCallSettingsDialog()
                     }
                 }, EmptyConsumer())
        }
    }

    private fun showCallSettingsDialog() {
        val dialog = AppSettingsDialog
            .newInstance(R.string.call_settings_dlg_title, R.string.call_settings_dlg_message)
        getDialogEvent().setValue(DialogScreen(dialog, DLG_CALL_SETTINGS))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHECK_SERVICES -> {
                // Any other result code for the tutorial does nothing.
                if (resultCode == Activity.RESULT_OK)
                    checkPermissions()
                else if (resultCode == TutorialScreen.RESULT_DONT_SHOW) {
                    authInteractor.markFlashCallTutorialSeen()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    fun getDevSettingsTextLive(): MutableLiveData<String> {
        return devSettingsText
    }

    fun getPhoneLabel(): MutableLiveData<String> {
        return phoneLabelText
    }

    fun getConsentRequestEvent(): LiveEvent<Unit> {
        return consentRequest
    }

    fun requestConfirmationCode(phone: String) {
        if (!phoneValid) {
            showWrongPhoneDialog()
            return
        }

        showLoading()
        // Example: "+7 912 345-67-89" becomes "79123456789", since whitespace, parentheses, plus
        // and minus are removed.
        val phoneDigits = phone.replace("[\\s()+-]".toRegex(), "")
        track(
            authInteractor.requestCode(phoneDigits, 0)
                .observeOn(AndroidSchedulers.mainThread()),
            {
                hideLoading()
                // Fired before navigating, and only on success; the code request's result is
                // passed on to the confirmation screen with the digits.
                consentRequest.setValue(Unit)
                navigate(Screen.ConfirmPhoneScreen(phoneDigits, it))
            }
        )
    }

    private fun showWrongPhoneDialog() {
        val dialog =
            DatePickerHelper.Builder().setTitle(R.string.error).setMessage(R.string.phone_wrong_value_error)
                .build()
        getDialogEvent().setValue(DialogScreen(dialog, WRONG_PHONE_TAG))
    }

    fun openTerms() {
        val config = configRepo.getAppConfig()
        // termsLink from the app config is opened with ACTION_VIEW through the navigation stream.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(config.termsLink))
        navigate(Screen.IntentScreen(intent))
    }

    fun setPhoneValid(valid: Boolean) {
        phoneValid = valid
    }
}
