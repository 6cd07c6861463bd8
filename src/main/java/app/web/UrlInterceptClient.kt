/*
 * Forwards WebView navigation to a callback: every page start is reported, and each url about to
 * load is offered to decideLoad, whose true answer stops the WebView from loading it.
 */
package app.web

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class UrlInterceptClient(private val callback : UrlCallback) : WebViewClient() {
	interface UrlCallback {
		/** @return true when the url is handled here and the web view must not load it. */
		fun decideLoad(url : String) : Boolean?
		fun pageStarted(url : String)
	}

	private fun interceptUrl(url : String) : Boolean {
		// A null answer counts as not handled, the same as false.
		return callback.decideLoad(url) ?: return false
	}

	override fun onPageStarted(view : WebView, url : String, favicon : Bitmap?) {
		super.onPageStarted(view, url, favicon)
		callback.pageStarted(url)
	}

	@Deprecated("Deprecated in Java")
	override fun shouldOverrideUrlLoading(view: WebView, url : String): Boolean {
		// When the callback declines, the base client decides, so its default behaviour still
		// applies.
		return interceptUrl(url) || super.shouldOverrideUrlLoading(view, url)
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	override fun shouldOverrideUrlLoading(view : WebView, request : WebResourceRequest) : Boolean {
		val url = request.url.toString()
		return interceptUrl(url) || super.shouldOverrideUrlLoading(view, request)
	}
}
