/*
 * Turns accelerometer readings into shake events for one activity, calling the listener when the
 * summed squared acceleration exceeds 700 and more than 500 ms have passed since the last shake.
 */
package am.appwise.reportingtool.utils

import am.appwise.reportingtool.listeners.*
import android.hardware.*
import android.support.v7.app.AppCompatActivity

class ShakeDetector(private val activity: AppCompatActivity, private val listener: OnShakeListener) : SensorEventListener {

    private var lastShake = -500L

    fun start(sensorManager: SensorManager) {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = event.timestamp / 1_000_000
        // Timestamps are nanoseconds, so now is in milliseconds; a single reading of 30 gives 900,
        // which is above 700.
        if (event.values.sumOf { it * it.toDouble() } > 700 && now - lastShake > 500) {
            lastShake = now
            listener.onShake(activity)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
