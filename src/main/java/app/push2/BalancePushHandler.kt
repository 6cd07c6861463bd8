/*
 * Spots balance-update pushes by a resource substring in the notification body, sends an
 * UpdateBalanceEvent and stops the chain; pushes with no notification part, or no match, pass on.
 */
package app.push2

import app.auth.PushInteractor
import util.ResourceManager
import com.google.firebase.messaging.RemoteMessage
import ru.lorririx.volga.model.PushEvent
import ru.datapax.yaroslavl.R

class BalancePushHandler(
    resourceManager: ResourceManager,
    private val pushInteractor: PushInteractor
) : PushHandler {

    private val balancePattern = resourceManager.getString(R.string.update_balance_pattern)

    override fun handle(remoteMessage: RemoteMessage): Boolean {
        remoteMessage.notification?.let {
            // The match here is case-sensitive, unlike the auth code handler.
            if (it.body?.contains(balancePattern) == true) {
                pushInteractor.sendEvent(PushEvent.UpdateBalanceEvent).subscribe()
                return false
            }
        }
        return true
    }
}
