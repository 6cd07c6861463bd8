/*
 * Loads the url from its extras in a WebView with JavaScript on and an SslPinningWebViewClient,
 * and hands page events to a DeepLinkRouter. The router gets the success and fail urls and screens
 * before the first load, so the first page can already be matched. decideLoad and pageStarted are
 * this activity's UrlCallback answers and only forward to the router; with no router, decideLoad
 * returns null.
 */
package ru.lorririx.volga.ui.webview

import android.os.Bundle
import android.webkit.WebView
import app.screens.Screen
import app.web.DeepLinkRouter
import app.web.SslPinningWebViewClient
import app.web.UrlInterceptClient
import base.BaseActivity
import javax.inject.Inject
import ru.datapax.yaroslavl.R

/**
 * Opens a url. tel: and mailto: links start their intents; a page whose path ends with the
 * success path returns RESULT_OK and opens the success screen, one ending with the fail path
 * closes this screen and opens the fail screen.
 */
class WebViewActivity : BaseActivity<DeepLinkRouter>(), UrlInterceptClient.UrlCallback {

    /**
     * Nullable because the injected value may be null; every use goes through a safe call.
     */
    private var router: DeepLinkRouter? = null

    override fun getPresenter(): DeepLinkRouter? = router

    @Inject
    fun setRouter(router: DeepLinkRouter?) {
        this.router = router
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)
        router?.setRoutes(
            intent.getStringExtra(EXTRA_SUCCESS_URL), intent.getParcelableExtra<Screen<*>>(EXTRA_SUCCESS_SCREEN),
            intent.getStringExtra(EXTRA_FAIL_URL), intent.getParcelableExtra<Screen<*>>(EXTRA_FAIL_SCREEN)
        )
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // This activity, which implements UrlCallback, is passed as both arguments.
            webViewClient = SslPinningWebViewClient(this@WebViewActivity, this@WebViewActivity)
            // With no url extra, the WebView loads nothing.
            intent.getStringExtra(EXTRA_URL)?.let { loadUrl(it) }
        }
    }

    override fun decideLoad(url: String): Boolean? = router?.handleContactUrl(url)

    override fun pageStarted(url: String) {
        router?.routeUrl(url)
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_STATUS = "extra_status"
        private const val EXTRA_SUCCESS_URL = "extra_success_url"
        private const val EXTRA_SUCCESS_SCREEN = "extra_success_screen"
        private const val EXTRA_FAIL_URL = "extra_fail_url"
        private const val EXTRA_FAIL_SCREEN = "extra_fail_screen"

        /**
         * Every argument is written even when it is null or left at its default, so the reading
         * side gets null for any that were not given.
         */
        fun createArgs(
            url: String?,
            status: Int = 0,
            extraSuccessUrl: String? = null,
            successScreen: Screen<*>? = null,
            extraFailUrl: String? = null,
            failScreen: Screen<*>? = null
        ) = Bundle().apply {
            putString(EXTRA_URL, url)
            putInt(EXTRA_STATUS, status)
            putString(EXTRA_SUCCESS_URL, extraSuccessUrl)
            putParcelable(EXTRA_SUCCESS_SCREEN, successScreen)
            putString(EXTRA_FAIL_URL, extraFailUrl)
            putParcelable(EXTRA_FAIL_SCREEN, failScreen)
        }
    }
}
