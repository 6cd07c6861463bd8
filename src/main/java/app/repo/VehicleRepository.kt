/*
 * Keeps the latest vehicle list in a BehaviorSubject shared by all observers. loadVehicles only
 * fetches; its result reaches observers only after a caller passes it to publishVehicles.
 */
package app.repo

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.NIOKRApi
import ru.lorririx.volga.model.Vehicle

@Singleton
class VehicleRepository @Inject constructor(private val vehicleApi: NIOKRApi) {

    /**
     * A new subscriber gets the last published list at once, or nothing before the first publish.
     */
    private val vehiclesSubject = BehaviorSubject.create<List<Vehicle>>()

    fun observeVehicles(): Observable<List<Vehicle>> = vehiclesSubject

    fun loadVehicles(latitude: Double, longitude: Double): Observable<List<Vehicle>> =
        vehicleApi.getVehicles(latitude, longitude)

    fun publishVehicles(vehicles: List<Vehicle>) {
        vehiclesSubject.onNext(vehicles)
    }

}
