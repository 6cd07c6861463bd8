/*
 * Sends a push token to the server and reduces the reply to plain completion.
 */
package app.repo

import io.reactivex.Completable
import io.reactivex.functions.Function
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.PushTokenRequest

@Singleton
class PushTokenRepository @Inject constructor(private val api: ClientApi) {

    fun registerPushToken(token: String): Completable {
        return api.sendPushToken(PushTokenRequest(token)).flatMapCompletable(AckMapper)
    }

    /**
     * Maps the Unit reply to a Completable that completes at once, so the result ends with the
     * request or fails with its error.
     */
    private object AckMapper : Function<Unit, Completable> {
        override fun apply(ack: Unit) = Completable.defer {
            Completable.complete()
        }
    }
}
