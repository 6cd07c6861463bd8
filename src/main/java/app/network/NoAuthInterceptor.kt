/*
 * Strips Authorization only from the request as it stands here; interceptors later in the chain
 * can still add one.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * For the sign-in API: makes sure no account token is sent.
 */
class NoAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().removeHeader(AccountInterceptor.AUTHORIZATION).build())
}
