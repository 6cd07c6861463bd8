/*
 * Decides WebView SSL errors by checking the server's certificate against three certificates
 * bundled as raw resources. Each resource is stripped of its PEM armor and base64-decoded into an
 * X.509 certificate, and these become the only trust anchors of an OkHttp trust manager; the load
 * proceeds only if that manager accepts the server certificate.
 */
package app.web

import android.content.Context
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.util.Base64
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import okhttp3.tls.HandshakeCertificates
import ru.datapax.yaroslavl.R

/**
 * Lets a page with an untrusted certificate load when it checks out against the bundled certificates.
 */
class SslPinningWebViewClient(private val context : Context, callback : UrlInterceptClient.UrlCallback) : UrlInterceptClient(callback) {
	/**
	 * Leaves only the base64 body by deleting line breaks and the BEGIN and END lines for public
	 * keys and certificates.
	 */
	private fun String.stripPemHeaders(): String {
		return replace("\\s+", "")
			.replace("\n", "").replace("\r", "")
			.replace("-----BEGIN PUBLIC KEY-----", "")
			.replace("-----END PUBLIC KEY-----", "")
			.replace("-----BEGIN CERTIFICATE-----", "")
			.replace("-----END CERTIFICATE-----", "")
			.trim()
	}

	/**
	 * Reads the raw resource as UTF-8 text, strips the armor and decodes with NO_WRAP, giving DER
	 * bytes in memory for CertificateFactory.
	 */
	private fun openCertificateStream(context : Context, certRes : Int) : InputStream {
		return ByteArrayInputStream(
			Base64.decode(
				context.resources.openRawResource(certRes).use { `is` ->
					BufferedReader(InputStreamReader(`is`, Charsets.UTF_8)).use { it.readText() }
				}.stripPemHeaders(),
				Base64.NO_WRAP
			)
		)
	}

	/**
	 * Only an SSL_UNTRUSTED error can be accepted, and only when the certificate is for the page's
	 * host; a host name mismatch, any other error kind, and any exception while checking, cancels
	 * the load.
	 */
	override fun onReceivedSslError(view : WebView, handler : SslErrorHandler, error : SslError) {
		Log.d("WEB_VIEW_EXAMPLE", "onReceivedSslError")
		val isTrusted = if(error.primaryError == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_IDMISMATCH)) {
			try {
				val factory : CertificateFactory = CertificateFactory.getInstance("X.509")
				// The bundled certificates are read again on every SSL error, and a missing or
				// malformed resource throws into the catch below, cancelling the load.
				val ca1 = factory.generateCertificate(openCertificateStream(context, R.raw.new1)) as X509Certificate
				val ca2 = factory.generateCertificate(openCertificateStream(context, R.raw.new2)) as X509Certificate
				val ca3 = factory.generateCertificate(openCertificateStream(context, R.raw.root_legacy)) as X509Certificate

				// Check the certificate the server presented
				val chain = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
					arrayOf(error.certificate.x509Certificate ?: throw CertificateException("no server certificate"))
				else {
					// Before Android Q the certificate has no X509 accessor, so its encoded form
					// is taken from the bundle that saveState produces.
					val encoded = SslCertificate.saveState(error.certificate).getByteArray("x509-certificate")
						?: throw CertificateException("no server certificate")
					arrayOf(factory.generateCertificate(ByteArrayInputStream(encoded)) as X509Certificate)
				}
				// Only the server's own certificate is in the chain, so no intermediate it sent is
				// available; checkServerTrusted throws when it cannot trust it through a bundled
				// certificate.
				HandshakeCertificates.Builder().addTrustedCertificate(ca1).addTrustedCertificate(ca2).addTrustedCertificate(ca3).build().trustManager.checkServerTrusted(chain, "generic")
				true
			} catch (e : Exception) {
				Log.e("WEB_VIEW_EXAMPLE", "verify trustManager failed", e)
				false
			}
		} else {
			false
		}
		if (isTrusted)
			handler.proceed()
		else
			handler.cancel()
	}
}
