/*
 * Builds Intents for screens to start. ACTION_DIAL only fills in the dialer, so no call permission
 * is needed.
 */
package app.screens

import android.content.Intent
import android.net.Uri
import javax.inject.Inject

class IntentFactory @Inject constructor() {

    /**
     * Opens the dialer with the number of a tel: link.
     */
    fun callIntent(url: String): Intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
}
