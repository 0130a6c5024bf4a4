package am.appwise.reportingtool

import am.appwise.reportingtool.listeners.DisableShakeCallback
import am.appwise.reportingtool.listeners.OnDialogDismissListener
import am.appwise.reportingtool.listeners.OnDialogShowListener
import am.appwise.reportingtool.listeners.OnShakeListener
import am.appwise.reportingtool.utils.ShakeDetector
import am.appwise.reportingtool.view.dialog.ReportingDialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.hardware.SensorManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

/**
 * Process-wide singleton that keeps configuration and the current activity in static fields.
 * initTool must run before showDialog or onResume, because both use the lateinit dialog.
 */
@SuppressLint("StaticFieldLeak")
object ReportingTool {

    /**
     * Zero means unset for each color; initTool replaces a zero with the library's palette color.
     */
    var colorPrimary = 0
    var colorPrimaryDark = 0
    var colorPrimaryLight = 0
    var colorAccent = 0
    var colorContentBackground = 0
    var colorSecondary = 0
    var colorDialogTitle = 0
    var colorInput = 0
    var lightToolbar = false
    var userData = ""
    /**
     * Must be non-empty before initTool or showDialog, or they throw IllegalAccessException.
     */
    var accessToken = ""
    var dialogtitle = ""
    var onDialogShowListener: OnDialogShowListener? = null
    var onDialogDismissListener: OnDialogDismissListener? = null

    private lateinit var dialog: ReportingDialog
    lateinit var activity: AppCompatActivity
    private var sensorManager: SensorManager? = null
    private lateinit var shakeDetector: ShakeDetector

    /**
     * True while a shake-opened dialog is up, or when the dialog's DisableShakeCallback sets it.
     * While true, shakes are ignored.
     */
    private var isShowingOnShake = false
    private var showOnShake = true
    /**
     * Counts shake-triggered shows only and is never reset.
     */
    private var showCount = 0

    /**
     * Validates the token first, then resolves colors before building the dialog. initShake runs
     * last because it needs both the activity and the dialog.
     */
    fun initTool(activity: AppCompatActivity, showOnShake: Boolean) {
        if (accessToken == "") throw IllegalAccessException("You must set access token to use this lib")
        this.activity = activity

        this.showOnShake = showOnShake

        // Unset colors fall back to the library's own palette
        colorPrimary = if (colorPrimary == 0) ContextCompat.getColor(activity, R.color.colorPrimary) else colorPrimary
        colorPrimaryDark = if (colorPrimaryDark == 0) ContextCompat.getColor(activity, R.color.colorPrimaryDark) else colorPrimaryDark
        colorPrimaryLight = if (colorPrimaryLight == 0) ContextCompat.getColor(activity, R.color.colorPrimaryLight) else colorPrimaryLight
        colorAccent = if (colorAccent == 0) ContextCompat.getColor(activity, R.color.colorAccent) else colorAccent
        colorContentBackground = if (colorContentBackground == 0) ContextCompat.getColor(activity, R.color.colorDarkGray) else colorContentBackground
        colorSecondary = if (colorSecondary == 0) ContextCompat.getColor(activity, R.color.colorLightGray) else colorSecondary
        colorDialogTitle = if (colorDialogTitle == 0) ContextCompat.getColor(activity, R.color.colorLightGray) else colorDialogTitle
        colorInput = if (colorInput == 0) ContextCompat.getColor(activity, R.color.colorDarkGray) else colorInput

        dialog = ReportingDialog(activity)
        initShake()
    }

    private fun initShake() {
        // Removes any earlier detector before a new one is made. On the first call sensorManager
        // is null, so the safe call skips evaluating the uninitialized shakeDetector.
        sensorManager?.unregisterListener(shakeDetector)
        // Lets the dialog block shake-opening by driving the same flag the shake path checks.
        dialog.setDisableShake(object : DisableShakeCallback {
            override fun callback(shouldShakeDisabled: Boolean) {
                isShowingOnShake = shouldShakeDisabled
            }
        })

        if (showOnShake) {

            sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

            shakeDetector = ShakeDetector(activity, object : OnShakeListener {
                override fun onShake(activity: AppCompatActivity?) {
                    // showOnShake is read at shake time, so a later initTool call with false also
                    // silences a detector that is still registered.
                    if (!showOnShake) return
                    if (!isShowingOnShake) {
                        showCount++
                        // Offer the option to hide shake on the 5th and 6th shake-triggered show
                        if (5 <= showCount && 6 >= showCount) dialog.setHideShake(true)
                        dialog.show()
                        onDialogShowListener?.onShow()
                        isShowingOnShake = true

                        // Re-attached on every shake-show; dismissing clears the flag so the next
                        // shake can open the dialog again.
                        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface) {
                                isShowingOnShake = false
                                onDialogDismissListener?.onDismiss()
                            }
                        })
                    }
                }
            })
            // Starts detection only when the sensor service was obtained.
            sensorManager?.let { shakeDetector.start(it) }
        }
    }

    /**
     * Skips the shake flag and counter. Its dismiss listener replaces the one set by the shake
     * path and does not touch isShowingOnShake.
     */
    fun showDialog() {
        if (accessToken == "") throw IllegalAccessException("You must set access token to use this lib")
        dialog.show()
        onDialogShowListener?.onShow()
        dialog.setOnDismissListener {
            onDialogDismissListener?.onDismiss()
        }
    }

    /**
     * Rebuilds the dialog for the resumed activity and re-registers shake detection. It does not
     * re-check the token or colors.
     */
    fun onResume(activity: AppCompatActivity) {
        this.activity = activity
        dialog = ReportingDialog(activity)
        initShake()
    }
}
