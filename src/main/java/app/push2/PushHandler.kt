package app.push2

import com.google.firebase.messaging.RemoteMessage

/**
 * Handlers run in order; returning false stops the remaining handlers for this push.
 */
interface PushHandler {
    /**
     * @return *true* если пуш надо передать следующему [PushHandler] и *false* если пуш обработан,
     * и надо остановить цепочку обработки.
     */
    fun handle(remoteMessage: RemoteMessage): Boolean
}
