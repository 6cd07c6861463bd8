/*
 * Declares the main backend's Retrofit calls as RxJava Observables that emit the parsed body. Path
 * segments in braces are filled from the @Path arguments, and @Query arguments are appended to the
 * URL under their annotated names. Calls typed Observable<Unit> give callers nothing to read, so
 * callers only wait for them to complete.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.lorririx.volga.api.request.BuyRequest
import ru.lorririx.volga.api.request.LoginRequest
import ru.lorririx.volga.api.request.OperationsRequest
import ru.lorririx.volga.api.request.PathsByIdRequest
import ru.lorririx.volga.api.request.PushTokenRequest
import ru.lorririx.volga.api.request.RideRequest
import ru.lorririx.volga.api.response.AppConfigResponse
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Operation
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Schedule
import ru.lorririx.volga.model.SearchHistoryPoint
import ru.lorririx.volga.model.SearchPathResult
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Subscription
import ru.lorririx.volga.model.Ticket
import ru.lorririx.volga.model.UrlResponse
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.model.WalletPreset

/**
 * The main backend: transit data for everyone, account data (balance, tickets, subscriptions) for
 * the signed-in user.
 */
interface ClientApi {

    /**
     * The id in the path is a station id, and the answer lists that station's subscriptions.
     */
    @GET("subscriptions/{id}")
    fun getSubscription(@Path("id") stationId: Long): Observable<List<Subscription>>

    /**
     * Saves one subscription for the station, sending the subscription itself as the body.
     */
    @POST("subscriptions/{id}")
    fun saveSubscription(@Path("id") stationId: Long, @Body request: Subscription): Observable<Unit>

    /**
     * The answer is a list because one request can buy several tickets, as set by its count.
     */
    @POST("tickets/buy")
    fun buyTicket(@Body request: BuyRequest): Observable<List<Ticket>>

    @POST("rides")
    fun getRide(@Body request: RideRequest): Observable<List<Ride>>

    /**
     * Paged by offset and limit as Page produces them; for example, offset 20 with limit 20 is the
     * second page.
     */
    @GET("tickets")
    fun getTickets(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<List<Ticket>>

    /**
     * Paged like getTickets, but the date filters travel in the body rather than the query.
     */
    @POST("operations")
    fun getOperations(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Body request: OperationsRequest
    ): Observable<List<Operation>>

    /**
     * groupId is the preset group; ReplenishPassPresenter passes the pass type's position plus
     * one.
     */
    @GET("wallet-presets/{groupId}")
    fun getWalletPresetById(@Path("groupId") groupId: Int): Observable<List<WalletPreset>>

    /** Buys the pass of the wallet preset [id], paid from the cash wallet. */
    @POST("wallet-presets/{id}/buy")
    fun buyWalletPreset(@Path("id") id: Long): Observable<Unit>

    @GET("alerts")
    fun getAlerts(): Observable<List<String>>

    @POST("account/delete")
    fun deleteAccount(@Body request: LoginRequest): Observable<Unit>

    @GET("config")
    fun getAppConfigs(): Observable<AppConfigResponse>

    @POST("push-token")
    fun sendPushToken(@Body request: PushTokenRequest): Observable<Unit>

    @GET("balance")
    fun getBalance(): Observable<Balance>

    /**
     * Returns a URL response for adding a mobile wallet, the way addBankCard does for bank cards.
     */
    @POST("wallets/mobile")
    fun addMobileCard(): Observable<UrlResponse>

    @DELETE("wallets/{id}")
    fun removeWallet(@Path("id") id: Long): Observable<Unit>

    /**
     * Searches for paths between two coordinates, with each end given longitude first and then
     * latitude, and the names sent along as query text. limit and offset page the results, and the
     * two flags allow or exclude transfers and walking.
     */
    @GET("path")
    fun coordinatesPath(
        @Query("start_lng") startLng: Double,
        @Query("start_lat") startLat: Double,
        @Query("end_lng") endLng: Double,
        @Query("end_lat") endLat: Double,
        @Query("start_name") startName: String,
        @Query("end_name") endName: String,
        @Query("start_second_name") startSecondName: String,
        @Query("end_second_name") endSecondName: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("with_transfers") withTransfers: Boolean,
        @Query("with_walk") withWalk: Boolean
    ): Observable<List<SearchPathResult>>

    /**
     * There are two overloads of getStations: this one searches by text, and the next one takes a
     * map box.
     */
    @GET("stations/search")
    fun getStations(@Query("query") query: String): Observable<List<Station>>

    /**
     * The box is given by its left and right longitudes and its top and bottom latitudes, sent as
     * four query values.
     */
    @GET("stations")
    fun getStations(
        @Query("left_lng") leftLng: Double,
        @Query("top_lat") topLat: Double,
        @Query("right_lng") rightLng: Double,
        @Query("bottom_lat") bottomLat: Double
    ): Observable<List<Station>>

    @GET("routes/{id}/vehicles")
    fun getVehiclesByRoute(@Path("id") routeId: Long): Observable<List<Vehicle>>

    /**
     * Returns vehicles in the same kind of box as getStations, at most limit of them.
     */
    @GET("vehicles")
    fun getVehicles(
        @Query("left_lng") leftLng: Double,
        @Query("top_lat") topLat: Double,
        @Query("right_lng") rightLng: Double,
        @Query("bottom_lat") bottomLat: Double,
        @Query("limit") limit: Int
    ): Observable<List<Vehicle>>

    @GET("routes/{id}")
    fun getRoute(@Path("id") routeId: Long): Observable<Route>

    @GET("routes/{id}/arrivals")
    fun getRouteArrivals(@Path("id") routeId: Long): Observable<List<ArrivalRoute>>

    @GET("routes/{id}/path")
    fun getRoutePath(@Path("id") routeId: Long): Observable<List<PathPoint>>

    @GET("routes")
    fun getRoutes(): Observable<List<Route>>

    /** The routes that serve the station [id]. */
    @GET("stations/{id}/routes")
    fun getRoutes(@Path("id") id: Long): Observable<List<Route>>

    /** [date] is "yyyy-MM-dd". */
    @GET("routes/{id}/schedules")
    fun getSchedules(@Path("id") routeId: Long, @Query("date") date: String): Observable<List<Schedule>>

    @GET("search-history")
    fun searchHistory(): Observable<List<SearchHistoryPoint>>

    /** The next [count] arrivals of each route at the station. */
    @GET("stations/{id}/arrivals")
    fun getStationArrivals(@Path("id") stationId: Long, @Query("count") count: Int): Observable<List<ArrivalRoute>>

    /**
     * Vehicle ids are strings here, unlike the numeric route and station ids.
     */
    @GET("vehicles/{id}")
    fun getVehicle(@Path("id") vehicleId: String): Observable<Vehicle>

    @GET("vehicles/{id}/arrivals")
    fun getVehicleArrivals(@Path("id") vehicleId: String): Observable<List<Arrival>>

    /**
     * Recomputes paths from their ids, which are sent in the body as a list of strings.
     */
    @POST("path/by-ids")
    fun updateStationsPath(@Body request: PathsByIdRequest): Observable<List<SearchPathResult>>
}
