/*
 * Builds a SENDTO mailto: intent from the config's support address. With no address set, orEmpty
 * gives a bare mailto: with no recipient. createSupportIntent returns the same intent.
 */
package app.screens

import android.content.Intent
import android.net.Uri
import app.auth.SettingsInteractor
import javax.inject.Inject

/**
 * The e-mail to support, addressed to the support address of the app's config.
 */
class SupportIntentFactory @Inject constructor(private val settingsInteractor: SettingsInteractor) {

    fun emailIntent(): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + settingsInteractor.config.supportEmail.orEmpty()))

    fun createSupportIntent(): Intent = emailIntent()
}
