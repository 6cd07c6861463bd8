/*
 * Routes urls for a view model: tel and mailto urls become intent screens, and other urls are
 * matched by path suffix against routes stored by setRoutes, which all start null.
 */
package app.web

import android.content.Intent
import android.net.Uri
import base.BaseViewModel
import app.screens.IntentFactory
import app.screens.Screen
import app.screens.SupportIntentFactory
import javax.inject.Inject

class DeepLinkRouter @Inject constructor(
	private val intentFactory : IntentFactory,
	private val supportIntentFactory : SupportIntentFactory
) : BaseViewModel() {
	private var telPath : String? = null
	private var telAction : Screen<*>? = null
	private var mailPath : String? = null
	private var mailAction : Screen<*>? = null

	fun setRoutes(telPath : String?, telAction : Screen<*>?, mailPath : String?, mailAction : Screen<*>?) {
		this.telPath = telPath
		this.telAction = telAction
		this.mailPath = mailPath
		this.mailAction = mailAction
	}

	/** @return true if was able to handle it */
	fun handleContactUrl(url : String) : Boolean {
		// A tel url is passed whole to the call intent; a mailto url opens the support email
		// intent without its address. The let maps either branch to true.
		return when {
			url.startsWith("tel:") -> {
				navigate(Screen.IntentScreen(intentFactory.callIntent(url)))
			}
			url.startsWith("mailto:") -> {
				navigate(Screen.IntentScreen(supportIntentFactory.emailIntent()))
			}
			else -> return false
		}.let { true }
	}

	fun routeUrl(url : String) {
		// Fields are copied to locals so the null checks smart-cast; the tel route is tried first
		// and wins if both suffixes match, and a url with no path does nothing.
		val telPath : String? = telPath
		val telAction = telAction
		val mailPath = mailPath
		val mailAction = mailAction
		val urlPath = Uri.parse(url).path
		if (urlPath != null) {
			when {
				telPath != null && urlPath.endsWith(telPath) -> {
					setResult(Intent())
					if (telAction != null) navigate(telAction)
				}
				mailPath != null && mailAction != null && urlPath.endsWith(mailPath) -> {
					finish()
					navigate(mailAction)
				}
			}
		}
	}
}
