/*
 * Runs the phone-entry step of sign-in: it inflates the form, masks the number input, and passes
 * the mask's validity flag and the submitted text to PhoneAuthViewModel. The view model is handed
 * in through injectPresenter, and every call on it is null-safe, so nothing reaches it before
 * injection. In onCreate the fragment makes a PhotoCapture and passes it to initService. In
 * onViewCreated it wires the toolbar, the input, the buttons and three LiveData observers bound to
 * the view lifecycle. When the view model fires its consent event, the fragment starts the SMS
 * user-consent listener.
 */
package app.authcode

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import base.BaseActivity
import base.BaseFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.redmadrobot.inputmask.MaskedTextChangedListener
import javax.inject.Inject
import app.permissions.PhotoCapture
import ru.datapax.yaroslavl.R
import screens.ErrorHandler
import app.screens.PassRequest
import app.screens.Screen
import util.BuildHelper
import util.KeyboardHelper
import util.ViewUtils

class PhoneAuthFragment : BaseFragment<PhoneAuthViewModel>() {
    /**
     * Stays null until injectPresenter runs; every use goes through ?. so calls made earlier are
     * dropped.
     */
    private var presenter: PhoneAuthViewModel? = null
    // Held here for the screen's life, as the view model keeps it only weakly.
    private var photoCapture: PhotoCapture? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupListeners()
        // The dev settings row stays visible, and so clickable, only in non-production builds.
        if (BuildHelper.isProduction()) {
            requireView().findViewById<View>(R.id.devSettingsLayout).run { ViewUtils.setGone(this, true) }
        }
    }

    override fun getPresenter(): PhoneAuthViewModel? = presenter

    override fun openScreen(screenLaunch: PassRequest) {
        (activity as? BaseActivity<*>)?.launchScreen(screenLaunch)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_phone_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Gives the base fragment an ErrorHandler built on the child fragment manager, with
        // auth_unavailable_error as its string resource.
        setErrorHandler(ErrorHandler(requireContext(), childFragmentManager, R.string.auth_unavailable_error))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the view model is not injected yet, no PhotoCapture is made and initService is
        // skipped, which leaves the phone label unset.
        presenter?.let {
            val service = PhotoCapture(requireActivity()).also { photoCapture = it }
            it.initService(service)
        }
    }

    override fun onStart() {
        super.onStart()
        val phone = requireView().findViewById<EditText>(R.id.phoneText)
        // Runs on every start, so returning to the screen refocuses the number field and reopens
        // the keyboard.
        phone.requestFocus()
        KeyboardHelper.showKeyboard(phone)
    }

    private fun setupToolbar() {
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as? AppCompatActivity)?.supportActionBar?.title = ""
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Up navigation is handled by the view model, not by the activity.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { presenter?.onBackPressed() }
    }

    private fun setupListeners() {
        val valueListener: MaskedTextChangedListener.ValueListener = object : MaskedTextChangedListener.ValueListener {
            override fun onTextChanged(valid: Boolean, extractedValue: String, formattedValue: String) {
                // Only the validity flag is passed on; the submit button reads the field's
                // formatted text instead of extractedValue.
                presenter?.setPhoneValid(valid)
            }
        }
        MaskedTextChangedListener.installOn(
            requireView().findViewById(R.id.phoneText),
            "+7 [000] [000]-[00]-[00]",
            valueListener
        )

        requireView().findViewById<EditText>(R.id.phoneText)
            .addTextChangedListener(object : android.text.TextWatcher {

                // Edits the text without re-triggering this watcher, then moves the cursor to the end.
                private fun applyWithoutWatching(action: () -> Unit) {
                    // Captured outside run, where this would refer to the EditText rather than the
                    // watcher.
                    val watcher = this
                    requireView().findViewById<EditText>(R.id.phoneText)
                        .run {
                            // Detaching first keeps the replace inside action from calling
                            // afterTextChanged again and looping.
                            removeTextChangedListener(watcher)
                            action.invoke()
                            requireView().findViewById<EditText>(R.id.phoneText).run {
                                setSelection(text.length)
                            }
                            requireView().findViewById<EditText>(R.id.phoneText)
                                .addTextChangedListener(watcher)
                        }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: android.text.Editable?) {
                    // A number typed with a leading 8 has that first character swapped for a
                    // space.
                    if (s?.startsWith("8") == true) {
                        applyWithoutWatching {
                            s.replace(0, 1, " ")
                        }

                    } else {
                        // Example: "+7 89" has length 5, so replace(3, 4, "") drops the 8 at index
                        // 3 and leaves "+7 9"; once the text is longer than 5, the 8 is kept.
                        if (s?.contains("+7 89") == true && s.length <= 5) {
                            applyWithoutWatching {
                                s.replace(3, 4, "")
                            }
                        }
                    }
                }
            })
        requireView().findViewById<Button>(R.id.requestCodeButton).setOnClickListener {
            // The formatted text, such as "+7 912 345-67-89", is sent as is; the view model strips
            // its separators.
            presenter?.requestConfirmationCode(requireView().findViewById<EditText>(R.id.phoneText).text.toString())
        }
        requireView().findViewById<TextView>(R.id.termsLabel).setOnClickListener {
            presenter?.openTerms()
        }
        requireView().findViewById<View>(R.id.devSettingsLayout).setOnClickListener {
            openScreen(PassRequest(Screen.DevSettingsScreen))
        }
        presenter?.getConsentRequestEvent()?.observe(viewLifecycleOwner, Observer {
            // Passing null puts no sender filter on the consent request.
            SmsRetriever.getClient(requireActivity()).startSmsUserConsent(null)
        })
        presenter?.getDevSettingsTextLive()?.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.devSettingsLabel).text = it
        })

        presenter?.getPhoneLabel()?.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.phoneLabel).text = it
        })
    }

    companion object

    /**
     * Field injection point; onCreate and onViewCreated read presenter, so it must run before them
     * for the screen to work.
     */
    @Inject
    fun injectPresenter(presenter: PhoneAuthViewModel) {
        this.presenter = presenter
    }
}
