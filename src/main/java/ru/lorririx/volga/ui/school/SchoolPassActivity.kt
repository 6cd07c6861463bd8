/*
 * Renders the school pass screen from an injected SchoolPresenter. onCreate inflates the layout,
 * subscribes to the presenter's LiveData events and wires button clicks back to the presenter. It
 * then passes the presenter the smaller display side. Each event handler shows or hides a group of
 * panels (camera, photo confirmation, location, pass list) through ViewUtils, so what is on screen
 * depends on the last handler that ran. The photo flow goes take, preview, face-state feedback,
 * then confirm or retake.
 */
package ru.lorririx.volga.ui.school

import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.screens.PassRequest
import app.screens.Screen
import javax.inject.Inject
import model.SchoolPass
import app.permissions.PhotoCapture
import util.ViewUtils
import base.BaseActivity
import ru.lorririx.volga.ui.school.widget.UniquePassListView
import ru.datapax.yaroslavl.R

class SchoolPassActivity : BaseActivity<SchoolPresenter>() {

    /**
     * Assigned only through the injected setter. Every use goes through ?., so while it is null,
     * clicks and event subscriptions do nothing.
     */
    private var presenter: SchoolPresenter? = null

    // Smaller side of the default display
    private val minDisplaySize: Int
        get() {
            // getSize fills the point in pixels. A 1080x1920 portrait report and a 1920x1080
            // landscape report both give 1080, so the result does not depend on orientation.
            val point = Point()

            windowManager.defaultDisplay.getSize(point)

            val x = point.x
            val y = point.y

            return if (x < y) x else y
        }

    private fun bindClickListeners() {
        // One PhotoCapture instance is shared by the take, retake and confirm buttons, so all
        // three photo actions reach the presenter with the same object.
        val photoCapture = PhotoCapture(this)

        findViewById<Button>(R.id.takePhotoBtn).setOnClickListener { presenter?.takePhoto(photoCapture) }
        findViewById<Button>(R.id.retakePhotoBtn).setOnClickListener { presenter?.takePhoto(photoCapture) }
        findViewById<Button>(R.id.confirmPhotoBtn).setOnClickListener { presenter?.confirmPhoto(photoCapture) }
        // This button navigates directly instead of going through the presenter.
        findViewById<Button>(R.id.passCommonBtn).setOnClickListener { navigate(PassRequest(Screen.ReplenishPassScreen)) }
        findViewById<UniquePassListView>(R.id.passesView).setPassClickListener { presenter?.onPassClick(it) }
    }

    /**
     * Cases traced: HIDE hides all three views; OK shows retake and confirm and hides the error
     * label; ERROR shows retake and the error label and hides confirm.
     */
    private fun showFaceState(faceState: SchoolPresenter.FaceState) {
        val retakePhotoBtn = findViewById<Button>(R.id.retakePhotoBtn)
        ViewUtils.setVisible(retakePhotoBtn, faceState != SchoolPresenter.FaceState.HIDE)

        val confirmPhotoBtn = findViewById<Button>(R.id.confirmPhotoBtn)
        ViewUtils.setVisible(confirmPhotoBtn, faceState == SchoolPresenter.FaceState.OK)

        val faceDetectErrorLabel = findViewById<TextView>(R.id.faceDetectErrorLabel)
        ViewUtils.setVisible(faceDetectErrorLabel, faceState == SchoolPresenter.FaceState.ERROR)
    }

    /**
     * An empty code hides both labels, and the text is still assigned, so showCode("") also clears
     * any earlier code.
     */
    private fun showCode(code: String) {
        val codeHintLabel = findViewById<TextView>(R.id.codeHintLabel)
        ViewUtils.setVisible(codeHintLabel, code.isNotEmpty())

        val codeLabel = findViewById<TextView>(R.id.codeLabel)
        ViewUtils.setVisible(codeLabel, code.isNotEmpty())
        codeLabel.text = code
    }

    /**
     * Switches to the confirmation panel. It hides the camera, pass list and location panels and
     * clears the code, then loads the captured image from uri.
     */
    private fun showPhotoPreview(uri: Uri) {
        val takePhotoLayout = findViewById<View>(R.id.takePhotoLayout)
        ViewUtils.setVisible(takePhotoLayout, false)

        val confirmPhotoLayout = findViewById<View>(R.id.confirmPhotoLayout)
        ViewUtils.setVisible(confirmPhotoLayout, true)

        showCode("")

        val passesView = findViewById<UniquePassListView>(R.id.passesView)
        ViewUtils.setVisible(passesView, false)

        val locationLayout = findViewById<FrameLayout>(R.id.locationLayout)
        ViewUtils.setVisible(locationLayout, false)


        findViewById<ImageView>(R.id.photoView).setImageURI(uri)
    }

    /**
     * showPasses with an empty list sets the empty-list label and hides passCommonBtn. The next
     * lines then override both: the button is shown again and the label gets the holidays text.
     * Calling showPasses after them would undo this.
     */
    private fun showHolidaysError() {
        showPasses(listOf())

        val passCommonBtn = findViewById<Button>(R.id.passCommonBtn)
        ViewUtils.setVisible(passCommonBtn, true)

        findViewById<TextView>(R.id.passesInfoLabel).setText(R.string.school_holidays_error)
    }

    /**
     * Only the camera and confirmation panels are switched off. The pass list keeps whatever
     * visibility it had.
     */
    private fun showLocation() {
        val takePhotoLayout = findViewById<View>(R.id.takePhotoLayout)
        ViewUtils.setVisible(takePhotoLayout, false)

        val confirmPhotoLayout = findViewById<View>(R.id.confirmPhotoLayout)
        ViewUtils.setVisible(confirmPhotoLayout, false)

        val locationLayout = findViewById<FrameLayout>(R.id.locationLayout)
        ViewUtils.setVisible(locationLayout, true)
    }

    /**
     * Follows the same override order as showHolidaysError, but with the no-support message.
     */
    private fun showNoSupportError() {
        showPasses(listOf())

        val passCommonBtn = findViewById<Button>(R.id.passCommonBtn)
        ViewUtils.setVisible(passCommonBtn, true)

        findViewById<TextView>(R.id.passesInfoLabel).setText(R.string.school_no_support_error)
    }

    /**
     * Hides the photo panels and passCommonBtn, then shows the content layout and the list before
     * filling it. The error handlers rely on that button being hidden here and turn it back on
     * afterwards.
     */
    private fun showPasses(passes: List<SchoolPass>) {
        val takePhotoLayout = findViewById<View>(R.id.takePhotoLayout)
        ViewUtils.setVisible(takePhotoLayout, false)

        val confirmPhotoLayout = findViewById<View>(R.id.confirmPhotoLayout)
        ViewUtils.setVisible(confirmPhotoLayout, false)

        val passesContentLayout = findViewById<LinearLayout>(R.id.passesContentLayout)
        ViewUtils.setVisible(passesContentLayout, true)

        val passCommonBtn = findViewById<Button>(R.id.passCommonBtn)
        ViewUtils.setVisible(passCommonBtn, false)

        val passesView = findViewById<UniquePassListView>(R.id.passesView)
        ViewUtils.setVisible(passesView, true)

        passesView.setData(passes)

        // An empty list hides the content layout and shows the empty label. If at least one pass
        // is not expired, for example two passes with one still valid, the "has pass" label is
        // shown. If every pass is expired, the label is hidden.
        if (passes.isEmpty()) {
            ViewUtils.setVisible(passesContentLayout, false)

            val passesInfoLabel = findViewById<TextView>(R.id.passesInfoLabel)
            ViewUtils.setVisible(passesInfoLabel, true)
            passesInfoLabel.setText(R.string.school_pass_empty_label)
        } else if (passes.any { !it.isExpired() }) {

            val passesInfoLabel = findViewById<TextView>(R.id.passesInfoLabel)
            ViewUtils.setVisible(passesInfoLabel, true)
            passesInfoLabel.setText(R.string.school_pass_has_label)
        }  else {
            val passesInfoLabel = findViewById<TextView>(R.id.passesInfoLabel)
            ViewUtils.setVisible(passesInfoLabel, false)
        }
    }

    /**
     * true shows the camera and hides the confirmation, list and location panels. false only hides
     * the camera and leaves the other panels as they were.
     */
    private fun setCameraVisible(visible: Boolean) {
        val takePhotoLayout = findViewById<View>(R.id.takePhotoLayout)
        ViewUtils.setVisible(takePhotoLayout, visible)

        if (visible) {
            val confirmPhotoLayout = findViewById<View>(R.id.confirmPhotoLayout)
            ViewUtils.setVisible(confirmPhotoLayout, false)

            val passesView = findViewById<UniquePassListView>(R.id.passesView)
            ViewUtils.setVisible(passesView, false)

            val locationLayout = findViewById<FrameLayout>(R.id.locationLayout)
            ViewUtils.setVisible(locationLayout, false)
        }
    }

    override fun hideProgress() {
        val progressView = findViewById<ProgressBar>(R.id.progressView)
        ViewUtils.setVisible(progressView, false)
    }

    override fun showProgress(progress: Int) {
        val progressView = findViewById<ProgressBar>(R.id.progressView)
        ViewUtils.setVisible(progressView, true)
    }

    /**
     * Returns the injected instance, or null if the setter has not run.
     */
    override fun getPresenter(): SchoolPresenter? {
        return presenter
    }

    /**
     * onCreate reads the field, so events are observed and the display size is sent only if this
     * setter ran before onCreate.
     */
    @Inject
    fun setPresenter(presenter: SchoolPresenter?) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.school_pass_activity)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Each observer is tied to this activity's lifecycle. The location, holidays and
        // no-support events carry Unit and act only as signals.
        presenter?.getCameraVisibleEvent()?.observe(this, Observer<Boolean> { this.setCameraVisible(it) })
        presenter?.getPhotoPreviewEvent()?.observe(this, Observer<Uri> { this.showPhotoPreview(it) })
        presenter?.getFaceStateEvent()?.observe(this, Observer<SchoolPresenter.FaceState> { this.showFaceState(it) })
        presenter?.getCodeEvent()?.observe(this, Observer<String> { this.showCode(it) })
        presenter?.getLocationEvent()?.observe(this, Observer<Unit> { this.showLocation() })
        presenter?.getPasses()?.observe(this, Observer<List<SchoolPass>> { this.showPasses(it) })
        presenter?.getHolidaysErrorEvent()?.observe(this, Observer<Unit> { this.showHolidaysError() })
        presenter?.getNoSupportErrorEvent()?.observe(this, Observer<Unit> { this.showNoSupportError() })

        // Must follow setContentView, since the listeners look up views by id in the inflated
        // layout.
        bindClickListeners()
        presenter?.setMinDisplaySize(minDisplaySize)
    }
}
