/*
 * One Retrofit call that lists vehicles near a point, sending latitude and longitude as the lat
 * and lng query values.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import ru.lorririx.volga.model.Vehicle

/**
 * Live vehicle positions around a point.
 */
interface NIOKRApi {
    @GET("vehicles")
    fun getVehicles(@Query("lat") latitude: Double, @Query("lng") longitude: Double): Observable<List<Vehicle>>
}
