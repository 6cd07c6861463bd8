/*
 * Drives the code-verification screen. startAuth stores the phone and auth type, publishes them to
 * the view, and starts both the resend countdown and push-code listening. Codes from every source
 * go through verifyCode, which authenticates with AuthInteractor and posts the AccountEntity to
 * account on success. resendCode requests a new code, replaces authResponse, fires resendEvent and
 * restarts the countdown at RESEND_TIMEOUT.
 */
package app.authcode

import android.telephony.PhoneNumberUtils

import androidx.lifecycle.MutableLiveData

import app.auth.AuthInteractor

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import app.analytics.Analytics

import util.EmptyConsumer
import util.LiveEvent

import base.BaseViewModel

import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.model.auth.AuthResponse

class AuthCodeViewModel @Inject constructor(
    private val authInteractor: AuthInteractor,
    private val analytics: Analytics
) : BaseViewModel() {

    companion object {
        /**
         * Seconds before the first resend is allowed; RESEND_TIMEOUT applies after each resend.
         */
        const val DEFAULT_RESEND_TIMEOUT = 30
        const val RESEND_TIMEOUT = 60

        /**
         * The push subscription starts 800 ms after startAuth; each push code is shown at once and
         * verified 300 ms later.
         */
        const val PUSH_SUBSCRIBE_DELAY_MS = 800L
        const val PUSH_VERIFY_DELAY_MS = 300L
    }

    private var resendSeconds = 0

    /**
     * Incremented before each resend request, so the first resend is attempt 1 and a login without
     * resends logs 0.
     */
    private var attemptCount = 0

    private var phone: String? = null

    val phoneLabel = MutableLiveData<String>()

    val authResponseLive = MutableLiveData<AuthResponse>()

    val pushCode = LiveEvent<String>()

    val account = LiveEvent<AccountEntity>()

    val resendTick = LiveEvent<Int>()

    val resendEvent = LiveEvent<Unit>()

    /**
     * Used when startAuth gets no AuthResponse.
     */
    private var authResponse: AuthResponse = AuthResponse(
        codeLength = 5,
        authType = "SMS"
    )

    private fun observePushCode() {
        subscribeEvents {
            authInteractor.getPushAuthCode()
                .doOnNext {
                    pushCode.value = it
                }
                .delay(PUSH_VERIFY_DELAY_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .delaySubscription(PUSH_SUBSCRIBE_DELAY_MS, TimeUnit.MILLISECONDS)
                .subscribe(
                    {
                        verifyCode(it)
                    },
                    EmptyConsumer()
                )
        }
    }

    // The last four digits of the calling number serve as the code.
    fun onIncomingPhone(phoneNumber: String) {
        // Numbers shorter than four characters are ignored; "5550100" sends "0100".
        if (phoneNumber.length >= 4) {
            val code = phoneNumber.substring(phoneNumber.length - 4, phoneNumber.length)
            verifyCode(code)
        }
    }

    fun startAuth(phone: String?, authResponse: AuthResponse?) {
        this.phone = phone
        authResponse?.let { this.authResponse = it }

        phone?.let {
            // The "+" is added only for display; the stored phone, which authenticate receives,
            // stays without it.
            phoneLabel.value = PhoneNumberUtils.formatNumber("+$it", "RU")
        }

        authResponseLive.value = this.authResponse

        setResendSeconds(DEFAULT_RESEND_TIMEOUT)
        observePushCode()
    }

    fun verifyCode(code: String) {
        // Without a phone from startAuth, codes are dropped and no loading starts.
        phone?.let {
            startLoading()
            authInteractor.authenticate(it, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeSingle(
                    {
                        stopLoading()
                        logAuthSuccess()
                        account.value = it
                    }
                )
        }
    }

    private fun logAuthSuccess() {
        analytics.logEvent("auth_success", mapOf(
            "auth_type" to authResponse.authType,
            "attempt_number" to attemptCount.toString()
        ))
    }

    fun resendCode() {
        phone?.let {
            startLoading()
            // Pre-increment, so the attempt number sent here, and later logged, counts this
            // request.
            authInteractor.requestCode(it, ++attemptCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeObservable(
                    {
                        authResponse = it
                        authResponseLive.value = authResponse

                        resendEvent.value = Unit
                        stopLoading()
                        setResendSeconds(RESEND_TIMEOUT)
                    }
                )
        }
    }

    /**
     * Emits the current value, decrements it, then re-enters one second later with the decremented
     * value until that falls below zero. setResendSeconds(2) emits 2, 1 and 0, and stops when -1
     * arrives.
     */
    private fun startResendCountdown() {
        resendTick.value = resendSeconds
        resendSeconds -= 1
        subscribeEvents {
            // defer reads resendSeconds at subscription, which comes right after the decrement.
            Single.defer {
                Single.just(resendSeconds)
            }
                .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (it < 0) {
                        return@subscribe
                    }
                    startResendCountdown()
                }
        }
    }

    private fun setResendSeconds(seconds: Int) {
        resendSeconds = seconds
        startResendCountdown()
    }
}
