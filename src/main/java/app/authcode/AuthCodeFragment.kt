/*
 * Runs the verification-code screen of the phone login and feeds codes from four sources into
 * AuthCodeViewModel: typed input, SMS consent results, push codes and the number of an incoming
 * call. onActivityCreated binds the view model's LiveData to the views and calls startAuth with
 * the phone and AuthResponse stored by createArgs. A successful verification is handed to
 * AuthActivity.onAuthSuccess. The SMS receiver is registered in onViewCreated and unregistered in
 * onDestroyView, and the call-state listener runs between onStart and onStop.
 */
package app.authcode

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.google.android.gms.auth.api.phone.SmsRetriever

import java.lang.ref.WeakReference

import javax.inject.Inject

import util.KeyboardHelper
import util.ViewUtils

import base.BaseFragment

import ru.datapax.yaroslavl.R

import ru.lorririx.volga.model.auth.AuthResponse
import ru.lorririx.volga.ui.auth.AuthActivity

class AuthCodeFragment : BaseFragment<AuthCodeViewModel>() {

    /**
     * Set by injectViewModel; while it is null, every viewModel?. call in this class does nothing
     * and getPresenter returns null.
     */
    private var viewModel: AuthCodeViewModel? = null

    @Inject
    fun injectViewModel(viewModel: AuthCodeViewModel) {
        this.viewModel = viewModel
    }

    override fun getPresenter(): AuthCodeViewModel? = viewModel

    /**
     * Built on the first read of smsReceiver, which happens in onViewCreated; the WeakReference
     * keeps the receiver from holding the fragment strongly.
     */
    private val smsReceiverLazy = lazy { SmsConsentReceiver(WeakReference(this)) }

    private val phoneListener = CallStateListener()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_code_fragment, container, false)
    }

    /**
     * Pairs with the registration in onViewCreated, so the receiver stays registered only while a
     * view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(smsReceiver)
    }

    /**
     * Call listening and keyboard focus start again each time the fragment becomes visible; onStop
     * ends the listening.
     */
    override fun onStart() {
        super.onStart()
        startPhoneListening()
        focusCodeInput()
    }

    override fun onStop() {
        super.onStop()
        stopPhoneListening()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupButtons()

        viewModel?.phoneLabel?.observe(viewLifecycleOwner, Observer { phone ->
            view!!.findViewById<TextView>(R.id.phoneLabel).text = phone
        })

        viewModel?.pushCode?.observe(viewLifecycleOwner, Observer { code ->
            fillCode(code)
        })

        viewModel?.resendTick?.observe(viewLifecycleOwner, Observer { seconds ->
            updateResendButton(seconds)
        })

        viewModel?.account?.observe(viewLifecycleOwner, Observer { account ->
            (activity as? AuthActivity)?.onAuthSuccess(account)
        })

        // Passes the arguments stored by createArgs; either may be null, and the view model then
        // keeps its defaults.
        viewModel?.startAuth(getPhoneArg(), getAuthResponseArg())

        viewModel?.resendEvent?.observe(viewLifecycleOwner, Observer {
            // A null sender lets the SMS User Consent API accept a message from any sender;
            // consent results are matched in onActivityResult by
            // SmsConsentReceiver.REQUEST_READ_SMS_CONSENT.
            SmsRetriever.getClient(requireActivity()).startSmsUserConsent(null)
        })

        viewModel?.authResponseLive?.observe(viewLifecycleOwner, Observer { response ->
            updateHintForAuthType(response)
        })
    }

    private fun updateHintForAuthType(response: AuthResponse) {
        // FlashCall switches the label and hint to the flash-call texts, and SMS and Push share
        // the SMS texts; any other authType leaves both unchanged.
        when (response.authType) {
            "FlashCall" -> {
                requireView().findViewById<TextView>(R.id.codeLabel)
                    .setText(R.string.flash_call_label)

                requireView().findViewById<EditText>(R.id.codeText).apply {
                    hint = getString(R.string.flash_call_hint)
                }
            }

            "SMS",
            "Push" -> {
                requireView().findViewById<TextView>(R.id.codeLabel)
                    .setText(R.string.sms_code_label)

                requireView().findViewById<EditText>(R.id.codeText).apply {
                    hint = getString(R.string.sms_code_hint)
                }
            }
        }
    }

    private val smsReceiver: SmsConsentReceiver
        get() = smsReceiverLazy.value

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.setSupportActionBar(view.findViewById(R.id.toolbar))
        (activity as? AppCompatActivity)?.supportActionBar?.title = ""
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        // SEND_PERMISSION limits delivery to broadcasts whose sender holds that permission, and
        // the null handler makes onReceive run on the main thread.
        requireActivity().registerReceiver(
            smsReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the SMS consent request with RESULT_OK is handled here. Any other result goes to super.
        if (requestCode == SmsConsentReceiver.REQUEST_READ_SMS_CONSENT && resultCode == Activity.RESULT_OK) {
            val message = data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

            message?.let { msg ->
                val code = msg.substringBefore(": ").takeWhile { it.isDigit() }

                fillCode(code)
                getPresenter()?.verifyCode(code)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun fillCode(code: String) {
        // The cursor moves to the end so further typing appends after the filled code.
        requireView().findViewById<EditText>(R.id.codeText).setText(code)
        requireView().findViewById<EditText>(R.id.codeText).setSelection(
            requireView().findViewById<EditText>(R.id.codeText).text.length
        )
    }

    private fun focusCodeInput() {
        requireView().findViewById<EditText>(R.id.codeText).requestFocus()

        // The keyboard is shown 100 ms after focus is requested; isAdded guards requireView, which
        // throws once the fragment is detached.
        requireView().findViewById<EditText>(R.id.codeText).postDelayed({
            if (isAdded) {
                KeyboardHelper.showKeyboard(requireView().findViewById(R.id.codeText))
            }
        }, 100)
    }

    private fun updateResendButton(seconds: Int) {
        // The button is enabled only when the countdown has reached zero or below. With 75 the
        // label shows "01:15"; with 0 the plain resend text returns.
        requireView().findViewById<TextView>(R.id.repeatSmsBtn).isEnabled =
            seconds <= 0

        if (seconds > 0) {
            requireView().findViewById<TextView>(R.id.repeatSmsBtn).text = getString(R.string.sms_repeat_arg_btn, formatSeconds(seconds))
        } else {
            requireView().findViewById<TextView>(R.id.repeatSmsBtn).setText(R.string.sms_repeat_btn)
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopPhoneListening() {
        // LISTEN_NONE removes all listening for phoneListener; CallStateListener also calls this
        // after the first call that carries a number.
        ViewUtils.runSafely {
            (requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    @SuppressLint("MissingPermission")
    private fun startPhoneListening() {
        ViewUtils.runSafely {
            val app = requireActivity().application

            // Below API M, or without READ_PHONE_STATE, no listener is registered, so
            // incoming-call codes arrive only on M and above with that permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (app.checkSelfPermission(
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val manager =
                        requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }
        }
    }

    private fun getPhoneArg(): String? = arguments?.getString(PHONE_EXTRA)

    /**
     * The as? cast yields null for a missing or differently typed parcelable.
     */
    private fun getAuthResponseArg(): AuthResponse? =
        (arguments?.getParcelable(AUTH_RESPONSE_EXTRA) as? AuthResponse)


    companion object {

        private const val PHONE_EXTRA = "extra_phone"
        private const val AUTH_RESPONSE_EXTRA = "extra_auth_response"

        // getPhoneArg and getAuthResponseArg read this Bundle back; the keys are private, so
        // callers build the arguments here.
        fun createArgs(phone: String, authResponse: AuthResponse): Bundle {
            return Bundle().apply {
                putString(PHONE_EXTRA, phone)
                putParcelable(AUTH_RESPONSE_EXTRA, authResponse)
            }
        }
    }

    private fun setupButtons() {
        view!!.findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            // Sends whatever text is in the field, including an empty string.
            viewModel?.verifyCode(view!!.findViewById<EditText>(R.id.codeText).text.toString())
        }

        view!!.findViewById<TextView>(R.id.repeatSmsBtn).setOnClickListener {
            viewModel?.resendCode()
        }
    }

    /**
     * Minutes and seconds are padded to two digits: 75 gives "01:15" and 5 gives "00:05".
     */
    private fun formatSeconds(seconds: Int) = String.format(
        "%02d:%02d",
        seconds / 60, seconds % 60
    )

    /**
     * Events without a number are ignored. The first event that carries one stops listening, so
     * only that call's number reaches onIncomingPhone.
     */
    inner class CallStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            if (incomingNumber.isNullOrEmpty()) {
                return
            }
            stopPhoneListening()
            viewModel?.onIncomingPhone(incomingNumber)
        }
    }
}
