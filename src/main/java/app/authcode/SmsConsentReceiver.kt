/*
 * Turns an SMS_RETRIEVED broadcast with a success status into the system consent screen. The
 * screen is started from the weakly held AuthCodeFragment, so that fragment gets the result with
 * REQUEST_READ_SMS_CONSENT.
 */
package app.authcode

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.lang.ref.WeakReference

class SmsConsentReceiver(private val fragmentRef: WeakReference<AuthCodeFragment>) :
    BroadcastReceiver() {

    companion object {
        const val REQUEST_READ_SMS_CONSENT: Int = 2545
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored; if the fragment has been collected, get() is null and nothing
        // starts.
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras
        val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
        // Non-success statuses, such as a timeout, are dropped.
        if (status.statusCode == CommonStatusCodes.SUCCESS) {
            val consentIntent =
                extras!!.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
            try {
                fragmentRef.get()
                    ?.startActivityForResult(consentIntent, REQUEST_READ_SMS_CONSENT)
            } catch (e: ActivityNotFoundException) {
                // No activity can handle the consent intent; nothing to do.
            }
        }
    }

}
