/*
 * Recognises pushes carrying a confirmation code. When the lowercased notification body starts
 * with the code prefix from resources and contains five digits, those digits go to the push
 * interactor and the dispatcher chain stops; otherwise the push passes on.
 */
package app.push2

import android.annotation.SuppressLint
import app.auth.PushInteractor
import util.ResourceManager
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import ru.datapax.yaroslavl.R
import java.util.Locale
import java.util.regex.Pattern

class AuthCodePushHandler(
    resourceManager: ResourceManager,
    private val pushInteractor: PushInteractor
) : PushHandler {

    private val codePattern = resourceManager.getString(R.string.auth_push_code_pattern).lowercase(Locale.ROOT)

    @SuppressLint("CheckResult")
    override fun handle(remoteMessage: RemoteMessage): Boolean {
        remoteMessage.notification
            ?.body
            ?.lowercase(Locale.ROOT)
            ?.let { message ->
                val pattern = Pattern.compile("[0-9]{5}")
                // find() returns the first run of five digits anywhere in the body, so a body with
                // 123456 yields 12345.
                val matcher = pattern.matcher(message)
                if (message.startsWith(codePattern, ignoreCase = true) && matcher.find()) {
                    val code = matcher.group()
                    if (!code.isNullOrEmpty() && code.matches(Regex("\\d+"))) {
                        // The returned Disposable is not kept; the CheckResult suppression above
                        // covers this call.
                        pushInteractor.confirmCode(code)
                            .subscribe(
                                NoOpAction,
                                NoOpErrorConsumer
                            )
                        return false
                    }
                }
            }
        return true
    }

    private object NoOpAction : Action {
        override fun run() {}
    }

    private object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {}
    }
}
