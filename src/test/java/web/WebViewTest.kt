/*
 * Checks how WebViewActivity reacts to page events when it is opened as a RootWebViewScreen for a
 * page on the local server. Each test builds the activity from the screen's extras and takes its
 * WebViewClient from the Robolectric shadow. It calls the client's callbacks by hand and then
 * reads the activity's result and started intents from its shadow.
 */
package web

import android.app.Activity
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import app.screens.Screen
import backend.BackendServer
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.error.ErrorPaymentActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.webview.WebViewActivity

/**
 * The web view as a payment page opens it (RootWebViewScreen: "success" → root, "fail" → error).
 * WebView loads nothing under Robolectric, so the tests play the page events on its client.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    private val server = BackendServer()
    /**
     * On the server's host and port; the success and fail URLs are built by appending to it.
     */
    private val page = "http://127.0.0.1:18080/docs/bank-card"

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    private fun open(): Pair<Activity, WebView> {
        val screen = Screen.WebViewBaseScreen.RootWebViewScreen(page)
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtras(screen.extras!!)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        return activity to activity.findViewById(R.id.webView)
    }

    /**
     * The shadow keeps the client the activity set, so the tests can call its callbacks directly.
     */
    private val WebView.client: WebViewClient get() = shadowOf(this).webViewClient

    @Test
    fun successPageReturnsOkAndOpensRootFailPageClosesAndOpensError() {
        val (activity, webView) = open()
        // The activity loads the screen's URL while it is being set up.
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        webView.client.onPageStarted(webView, "$page/pay/success", null)
        // Lets the work the callback posted run before the result is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(RootActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // A separate activity, since the first one has already handled its success URL.
        val (failed, failView) = open()
        failView.client.onPageStarted(failView, "$page/pay/fail", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed.isFinishing)
        assertEquals(ErrorPaymentActivity::class.java.name, shadowOf(failed).nextStartedActivity.component?.className)
    }

    @Test
    fun telAndMailtoLinksStartTheirIntents() {
        val (activity, webView) = open()
        // The String overload of shouldOverrideUrlLoading is deprecated; true means the client
        // took the link instead of loading it.
        @Suppress("DEPRECATION")
        assertTrue(webView.client.shouldOverrideUrlLoading(webView, "tel:+70001112233"))
        // A tel: link starts ACTION_DIAL with the same URI as data, which opens the dialer instead
        // of placing the call.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+70001112233", call.dataString)
        @Suppress("DEPRECATION")
        assertTrue(webView.client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    /**
     * The bundled certificates are self-signed and their keys are not kept, so a bundled one itself
     * is the chain that checks out; one signed by a test-made CA does not.
     */
    @Test
    fun untrustedCertificateProceedsOnlyWhenItChainsToABundledOne() {
        val (_, webView) = open()
        // The bundled certificate is read from the app's raw resources as X.509.
        val bundled = RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.new2).use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        // certificateAuthority(0) makes a CA that may sign only leaf certificates; other is signed
        // by it and is not in the bundle.
        val otherCa = HeldCertificate.Builder().certificateAuthority(0).build()
        val other = HeldCertificate.Builder().signedBy(otherCa).build().certificate
        // The handler records which of its two methods the client called; the result stays empty
        // if the client calls neither.
        fun answer(kind: Int, cert: X509Certificate, alsoMismatched: Boolean = false): String {
            var result = ""
            val handler = object : SslErrorHandler() {
                override fun proceed() { result = "proceed" }
                override fun cancel() { result = "cancel" }
            }
            // The SslError carries one primary error kind, the certificate and the page URL.
            val error = SslError(kind, SslCertificate(cert), page)
            if (alsoMismatched) error.addError(SslError.SSL_IDMISMATCH)
            webView.client.onReceivedSslError(webView, handler, error)
            return result
        }
        assertEquals("proceed", answer(SslError.SSL_UNTRUSTED, bundled))
        assertEquals("cancel", answer(SslError.SSL_UNTRUSTED, other))
        // Only an untrusted error is let through, so an expired bundled certificate is refused.
        assertEquals("cancel", answer(SslError.SSL_EXPIRED, bundled))
        // A bundled certificate that names another host is not the page's.
        assertEquals("cancel", answer(SslError.SSL_UNTRUSTED, bundled, alsoMismatched = true))
    }
}
