/*
 * Robolectric tests that drive the reporting tool through a host activity. One checks setup,
 * styling and that a sent report reaches a local stub server; the other feeds fake accelerometer
 * events to open the dialog repeatedly.
 */
package am.appwise.reportingtool

import android.content.ContextWrapper
import android.hardware.*
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ReportingToolTest {

    private val host = Robolectric.setupActivity(HostActivity::class.java)
    private val sensors = Shadows.shadowOf(host.getSystemService(SensorManager::class.java))

    private fun dialog() = ShadowDialog.getLatestDialog()

    @Test
    fun showsTheDialogOnTheResumedActivityAndSendsTheReport() = with(ReportingTool) {
        accessToken = ""
        // With an empty token, initTool is expected to throw IllegalAccessException.
        assertThrows(IllegalAccessException::class.java) { initTool(host, true) }
        colorPrimary = 0
        dialogtitle = "Bug"
        // A fresh host reruns initTool, which the next check expects to restore colorPrimary from
        // resources.
        Robolectric.setupActivity(HostActivity::class.java)
        assertEquals(host.getColor(R.color.colorPrimary), colorPrimary)
        onResume(host)
        assertEquals(1, sensors.listeners.size)
        showDialog()
        val dialog = dialog()
        assertSame(host, (dialog.context as ContextWrapper).baseContext)
        assertEquals("Bug", dialog.findViewById<TextView>(R.id.title)!!.text)
        val server = ProcessBuilder("python3", "stubs/report_server.py").start()
        // Reads and discards the stub server's first output line before the report is sent.
        val out = server.inputStream.bufferedReader().apply { readLine() }
        dialog.findViewById<EditText>(R.id.report)!!.setText("Crash")
        dialog.findViewById<Button>(R.id.send)!!.performClick()
        assertEquals("token {'text': 'Crash', 'userData': 'user 42'}", out.readLine())
        server.destroy()
    }

    @Test
    fun shakesOpenTheDialogUntilHideShakeIsPicked() {
        // Shakes come one second apart, past the 500 ms gap, and 30 squared is 900; the box is
        // expected only on the fifth dialog, and ticking it there keeps the sixth shake from
        // opening one.
        for (n in 1..6) {
            ShadowLooper.idleMainLooper()
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), floatArrayOf(30f)).setTimestamp(n * 1_000_000_000L).build())
            if (n > 5) return assertFalse(dialog().isShowing)
            val hideShake = dialog().findViewById<CheckBox>(R.id.hideShake)!!
            assertEquals(n > 4, hideShake.isShown)
            hideShake.isChecked = n > 4
            dialog().dismiss()
        }
    }
}
