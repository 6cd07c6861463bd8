/*
 * Passes school-related calls straight through, with no caching or mapping. SchoolApi handles
 * confirmation codes and bindings. ClientApi handles wallet presets and pass purchases.
 */
package app.repo

import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.SchoolApi
import ru.lorririx.volga.api.request.school.SchoolBindingsRequest
import ru.lorririx.volga.model.WalletPreset
import ru.lorririx.volga.model.school.SnilsConfirmCode
import ru.lorririx.volga.model.school.SnilsPassenger

@Singleton
class SchoolRepository @Inject constructor(
    private val api: ClientApi,
    private val schoolApi: SchoolApi
) {

    /**
     * The child id travels wrapped in a SchoolBindingsRequest body.
     */
    fun getConfirmationCode(childId: Long): Observable<SnilsConfirmCode> =
        schoolApi.getConfirmationCode(SchoolBindingsRequest(childId))

    fun getBindings(): Observable<List<SnilsPassenger>> = schoolApi.getBindings()

    fun getWalletPreset(groupId: Int): Observable<List<WalletPreset>> =
        api.getWalletPresetById(groupId)

    /**
     * The purchase is identified only by the preset id chosen from getWalletPreset results.
     */
    fun buyPass(presetId: Long): Observable<Unit> = api.buyWalletPreset(presetId)

}
