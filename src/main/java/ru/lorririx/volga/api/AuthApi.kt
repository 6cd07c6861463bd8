/*
 * Retrofit calls for sign-in. register must come first, because confirm sends the phone together
 * with the received code and returns the AccountEntity.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import ru.lorririx.volga.api.request.ConfirmRequest
import ru.lorririx.volga.api.request.RegisterRequest
import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.model.auth.AuthResponse

/**
 * Sign-in by phone: ask for a code, then confirm it to get the account and its token.
 */
interface AuthApi {
    @POST("register")
    fun register(@Body request: RegisterRequest): Observable<AuthResponse>

    @POST("confirm")
    fun confirm(@Body request: ConfirmRequest): Observable<AccountEntity>
}
