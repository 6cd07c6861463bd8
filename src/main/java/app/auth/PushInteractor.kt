/*
 * Forwards push actions: a sign-in code goes to AuthInteractor and any other event to
 * PushEventBus, returning each callee's Completable unchanged.
 */
package app.auth

import app.push.PushEventBus
import io.reactivex.Completable
import javax.inject.Inject
import ru.lorririx.volga.model.PushEvent

/**
 * What push messages ask of the rest of the app.
 */
class PushInteractor @Inject constructor(
    private val authInteractor: AuthInteractor,
    private val pushEventBus: PushEventBus
) {

    /**
     * Hands a sign-in code that came by push to the open code screen.
     */
    fun confirmCode(code: String): Completable = authInteractor.confirmPushCode(code)

    /**
     * No scheduler is chosen here; publishing runs wherever the bus runs it.
     */
    fun sendEvent(event: PushEvent): Completable = pushEventBus.publish(event)
}
