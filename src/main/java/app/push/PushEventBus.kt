/*
 * Application-wide singleton relaying push events to subscribers through a PublishSubject, so a
 * subscriber receives only events published after it subscribes.
 */
package app.push

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.model.PushEvent

@Singleton
class PushEventBus @Inject constructor() {
    private val events = PublishSubject.create<PushEvent>()

    fun observe(): Observable<PushEvent> = events

    /**
     * Deferred, so the event is emitted only when the returned Completable is subscribed; calling
     * publish alone emits nothing.
     */
    fun publish(event: PushEvent): Completable = Completable.defer {
        events.onNext(event)
        Completable.complete()
    }
}
