/*
 * Retrofit calls for school bindings. One requests a confirmation code for the child id in the
 * body; the other lists the current bindings as passengers.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import ru.lorririx.volga.api.request.school.SchoolBindingsRequest
import ru.lorririx.volga.model.school.SnilsConfirmCode
import ru.lorririx.volga.model.school.SnilsPassenger

interface SchoolApi {
    @POST("bindings/code")
    fun getConfirmationCode(@Body request: SchoolBindingsRequest): Observable<SnilsConfirmCode>

    @GET("bindings")
    fun getBindings(): Observable<List<SnilsPassenger>>
}
