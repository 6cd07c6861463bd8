/*
 * Handles Firebase Cloud Messaging events, with dependencies injected by Dagger. Every incoming
 * message is handed to the dispatcher. A new token is first saved and then sent on an IO thread,
 * and a failure in either step is only logged.
 */
package ru.lorririx.volga.services.push

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.auth.AuthInteractor
import dagger.android.AndroidInjection
import io.reactivex.schedulers.Schedulers
import app.push2.PushDispatcher
import app.push.NotificationHelper

import javax.inject.Inject

class PushService : FirebaseMessagingService() {

    @Inject
    lateinit var interactor: AuthInteractor

    @Inject
    lateinit var pushDispatcher: PushDispatcher

    @Inject
    lateinit var notificationHelper: NotificationHelper

    companion object {

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pushDispatcher.dispatch(remoteMessage)
    }

    override fun onCreate() {
        // Injection happens before super.onCreate, so the lateinit fields are set before any
        // message or token callback reads them.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        interactor.saveToken(token)
                .andThen(interactor.sendToken())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, {
                    Log.e("PushService", it.message, it)
                })
    }
}
