package ru.lorririx.volga.services.push

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import interactor.AuthInteractor
import app.push2.PushDispatcher
import app.push.NotificationHelper

import javax.inject.Inject

class PushService : FirebaseMessagingService() {

    /**
     * Reading any of these lateinit fields before assignment throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var interactor: AuthInteractor

    @Inject
    lateinit var pushProcessorFactory: PushDispatcher

    @Inject
    lateinit var notificationHandler: NotificationHelper

    companion object {

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pushProcessorFactory.dispatch(remoteMessage)
    }

    override fun onCreate() {
        f6.a_2.b(this)
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        interactor.saveToken(token)
                .c(interactor.sendToken())
                .s(j6.a_2.a())
                .subscribe({ }, {
                    // Failures are only logged; nothing here retries saving or sending the token.
                    Log.e("PushService", it.message, it)
                })
    }
}
