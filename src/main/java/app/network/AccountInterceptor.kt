/*
 * Reads the account on every request, so a sign-in or sign-out affects the next call without
 * rebuilding the client.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response
import ru.lorririx.volga.model.auth.AccountProvider

/**
 * Signs each request with the signed-in account's token; requests go unsigned when nobody is
 * signed in (the server then answers 401 where an account is needed).
 */
class AccountInterceptor(private val provider: AccountProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = provider.getAccount()?.token
        // Null and empty tokens both leave the request as it is; token abc becomes the header
        // Bearer abc, replacing any Authorization header set earlier.
        val request = if (token.isNullOrEmpty()) chain.request()
        else chain.request().newBuilder().header(AUTHORIZATION, "Bearer $token").build()
        return chain.proceed(request)
    }

    companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
