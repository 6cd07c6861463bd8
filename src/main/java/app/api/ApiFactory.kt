/*
 * Builds the network stack: createHttpClient makes the shared base client, and each API property
 * derives its own client and Retrofit service from it. Per-API interceptors run ahead of a fixed
 * chain of three, JSON goes through one Gson date pattern, and news is parsed as XML. On devices
 * below Android 8.0 the base client also gets a trust manager built from two bundled certificates.
 */
package app.api

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import app.analytics.DeviceInfoProvider
import app.auth.GeoInteractor
import app.network.AccountInterceptor
import app.network.DeviceHeadersInterceptor
import app.network.LocaleInterceptor
import app.network.NoAuthInterceptor
import app.network.RxCallAdapterFactory
import app.repo.PreferencesStorage
import app.security.PinnedTrustManager
import com.google.gson.GsonBuilder
import com.fenvovo.pluto.PlutoInterceptor
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import ru.lorririx.volga.api.AuthApi
import ru.lorririx.volga.api.CardsApi
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.NIOKRApi
import ru.lorririx.volga.api.NewsApi
import ru.lorririx.volga.api.SchoolApi
import ru.lorririx.volga.api.UrlFactory
import ru.lorririx.volga.model.auth.AccountProvider
import ru.datapax.yaroslavl.R
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApiFactory @Inject constructor(
    private val app: Application,
    private val client: OkHttpClient,
    private val accountProvider: AccountProvider,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val geoInteractor: GeoInteractor,
    private val prefRepo: PreferencesStorage,
    private val urlFactory: UrlFactory
) {

    /**
     * Gson reads and writes dates only in the yyyy-MM-dd HH:mm:ss layout.
     */
    private fun createGsonConverterFactory(): GsonConverterFactory =
        GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create())

    private fun createRetrofit(
        client: OkHttpClient,
        baseUrl: String,
        factory: Converter.Factory = createGsonConverterFactory(),
        interceptors: List<Interceptor> = listOf()
    ): Retrofit {
        // newBuilder copies the base client's settings, so interceptors added here stay off the
        // shared client.
        val builder = client.newBuilder()
        // Caller interceptors go in first, and OkHttp runs application interceptors in the order
        // added, so these see each request before the three below.
        for (i in interceptors) {
            builder.addInterceptor(i)
        }

        builder
            .addInterceptor(DeviceHeadersInterceptor(app, deviceInfoProvider, geoInteractor, prefRepo))
            .addInterceptor(PlutoInterceptor())
            .addInterceptor(LocaleInterceptor(app.applicationContext))

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(factory)
            .addCallAdapterFactory(RxCallAdapterFactory.create())
            .client(builder.build())
            .build()
    }

    /**
     * These are getters, not stored values: each read builds a new client, Retrofit and service
     * proxy, so a caller that wants one instance must keep the result.
     */
    val cardsApi: CardsApi get() = createRetrofit(client, urlFactory.urls.cardsUrl, interceptors = listOf(AccountInterceptor(accountProvider))).create(CardsApi::class.java)
    val clientApi: ClientApi get() = createRetrofit(client, urlFactory.urls.clientUrl, interceptors = listOf(AccountInterceptor(accountProvider))).create(ClientApi::class.java)
    val nioKrApi: NIOKRApi get() = createRetrofit(client, urlFactory.urls.niokrUrl, interceptors = listOf(AccountInterceptor(accountProvider))).create(NIOKRApi::class.java)
    /**
     * Only the news service uses the XML converter, takes its base URL from a string resource and
     * has no auth interceptor.
     */
    val newsApi: NewsApi get() = createRetrofit(client, app.getString(R.string.news_url), factory = SimpleXmlConverterFactory.create()).create(NewsApi::class.java)
    val authApi: AuthApi get() = createRetrofit(client, urlFactory.urls.authUrl, interceptors = listOf(NoAuthInterceptor())).create(AuthApi::class.java)
    val schoolApi: SchoolApi get() = createRetrofit(client, urlFactory.urls.schoolUrl, interceptors = listOf(AccountInterceptor(accountProvider))).create(SchoolApi::class.java)

    companion object {

        fun createHttpClient(context: Context): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)

            val cacheDirectory = context.cacheDir
            // Without a cache directory the client simply has no cache; the limit is 10 * 1024 *
            // 1024 = 10,485,760 bytes.
            if (cacheDirectory != null) {
                builder.cache(
                    Cache(
                        File(cacheDirectory, "HttpCache"),
                        (10 * 1024 * 1024).toLong() // 10 MiB
                    )
                )
            }

            pinCertificates(context, builder)

            return builder.build()
        }

        private fun pinCertificates(context: Context, builder: OkHttpClient.Builder) {
            // Runs only below API 26, so newer devices keep the default trust checks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    val cf = CertificateFactory.getInstance("X.509")
                    // The raw resources hold Base64 PEM text, so they pass through
                    // openCertificateStream before parsing.
                    val cYandex = cf.generateCertificate(openCertificateStream(context, R.raw.new1))
                    val cGeo = cf.generateCertificate(openCertificateStream(context, R.raw.new2))

                    val pinnedManager = PinnedTrustManager.Builder()
                        .add(cYandex as X509Certificate)
                        .add(cGeo as X509Certificate)
                        .build()

                    builder.sslSocketFactory(pinnedManager.socketFactory, pinnedManager.trustManager)
                } catch (e: Throwable) {
                    Log.e("ApiFactory", e.message, e)
                }
            }
        }

        // For a header line, the lines AB12 and CD34 and a footer line, the line breaks go first
        // and then the markers, leaving AB12CD34; public-key markers are stripped the same way.
        private fun stripPemHeaders(s: String): String {
            // every value here is removed as literal text, not as a pattern
            return s
                .replace("\\s+", "")
                .replace("\n", "")
                .replace("\r", "")
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "")
                .trim()
        }

        private fun openCertificateStream(context: Context, certRes: Int): InputStream {
            // use closes the resource stream once its full text is read.
            val decodedPublicKeyPem = context.resources.openRawResource(certRes)
                .bufferedReader().use { it.readText() }
            // The decoded bytes stay in memory for CertificateFactory to parse.
            val decodedData = Base64.decode(stripPemHeaders(decodedPublicKeyPem), Base64.NO_WRAP)
            return ByteArrayInputStream(decodedData)
        }
    }
}
