/*
 * Collects certificates in a Builder, puts them in an in-memory key store and lets the platform's
 * default TrustManagerFactory build an X509 trust manager from it. That manager and a TLS socket
 * factory that uses it are exposed together, so a client can be given both.
 */
package app.security

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts only server chains that lead to one of the added certificates.
 */
class PinnedTrustManager private constructor(val trustManager: X509TrustManager) {

    val socketFactory: SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory

    class Builder {
        private val certificates = mutableListOf<X509Certificate>()

        fun add(certificate: X509Certificate) = apply { certificates.add(certificate) }

        fun build(): PinnedTrustManager {
            // load(null, null) creates an empty key store that lives only in memory; a key store
            // must be loaded before entries are set.
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
            // Each certificate gets an alias from its position, so two added certificates never
            // overwrite each other.
            certificates.forEachIndexed { i, cert -> keyStore.setCertificateEntry("pinned$i", cert) }
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(keyStore)
            // first() throws if the factory returns no X509 trust manager.
            return PinnedTrustManager(factory.trustManagers.filterIsInstance<X509TrustManager>().first())
        }
    }
}
