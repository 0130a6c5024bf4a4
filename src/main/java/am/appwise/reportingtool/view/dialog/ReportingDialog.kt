/*
 * Bug-report dialog that styles its views from ReportingTool colors and title. On send it posts
 * the typed text, user data and bearer token as JSON on a background thread, then toasts the
 * result on the UI thread and closes only on success. Dismissing it with the hide-shake box ticked
 * reports true through the disable-shake callback and hides the box again.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.*
import am.appwise.reportingtool.listeners.*
import android.content.*
import android.support.v7.app.*
import android.view.*
import android.widget.*
import org.json.JSONObject
import java.net.*

class ReportingDialog(private val activity: AppCompatActivity) : AppCompatDialog(activity) {

    private var disableShake: DisableShakeCallback? = null

    init {
        setContentView(R.layout.dialog_reporting)
    }

    // Kotlin runs property initializers and init blocks in order, so these lookups run after the
    // first init block has set the layout; without it findViewById would find nothing and the !!
    // would throw.
    private val report = findViewById<EditText>(R.id.report)!!
    private val hideShakeBox = findViewById<CheckBox>(R.id.hideShake)!!

    init {
        with(ReportingTool) {
            window!!.statusBarColor = colorPrimaryDark
            window!!.decorView.setBackgroundColor(colorContentBackground)
            setTitle(dialogtitle)
            val title = findViewById<TextView>(R.id.title)!!
            title.setTextColor(colorDialogTitle)
            title.setBackgroundColor(if (lightToolbar) colorPrimaryLight else colorPrimary)
            report.setBackgroundColor(colorInput)
            val send = findViewById<Button>(R.id.send)!!
            send.setBackgroundColor(colorAccent)
            send.setOnClickListener { send() }
            for (view in listOf(report, hideShakeBox, send)) view.setTextColor(colorSecondary)
        }
    }

    fun setDisableShake(callback: DisableShakeCallback) {
        disableShake = callback
    }

    fun setHideShake(hideShake: Boolean) {
        hideShakeBox.visibility = if (hideShake) View.VISIBLE else View.GONE
    }

    // Wraps the caller's listener so the hide-shake handling runs after it on every dismiss.
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) = super.setOnDismissListener {
        listener?.onDismiss(it)
        if (hideShakeBox.isChecked) disableShake?.callback(true)
        setHideShake(false)
    }

    private fun send() {
        val text = report.text.toString()
        // Blank input, such as only spaces, shows an error on the field and sends nothing.
        if (text.isBlank()) return report.setError(context.getString(R.string.report_empty))
        Thread {
            val sent = runCatching {
                with(URL(context.getString(R.string.reporting_server_url)).openConnection() as HttpURLConnection) {
                    doOutput = true
                    setRequestProperty("Authorization", "Bearer " + ReportingTool.accessToken)
                    outputStream.write(JSONObject().put("text", text).put("userData", ReportingTool.userData).toString().toByteArray())
                    // Any 2xx response counts as sent, e.g. 201 / 100 == 2; any exception becomes
                    // false through getOrDefault.
                    responseCode / 100 == 2
                }
            }.getOrDefault(false)
            activity.runOnUiThread {
                Toast.makeText(activity, if (sent) R.string.report_sent else R.string.report_not_sent, Toast.LENGTH_SHORT).show()
                if (sent) dismiss()
            }
        }.start()
    }
}
