/*
 * Watches three-axis sensor readings and, once their combined magnitude exceeds 2.3 g, may submit
 * a task to the SDK executor. Events are ignored while config is null. Submission also needs both
 * the h field of the q_2 value and codeless setup to be true. Both callbacks pass thrown errors to
 * a_2.a instead of letting them propagate.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import app.sensor.b_2
import app.sensor.c_2
import com.facebook.FacebookSdk
import com.facebook.internal.q_2
import fensatix.a_2
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {
    @JvmField
    var config: ShakeState? = null

    override fun onAccuracyChanged(sensor: Sensor, i: Int) {
        if (a_2.b(this)) {
            return
        }
        try {
        } catch (th: Throwable) {
            a_2.a(this, th)
        }
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (a_2.b(this)) {
            return
        }
        try {
            val shakeState = config ?: return
            // acceleration on each axis, in units of earth gravity
            val gX = (sensorEvent.values[0] / 9.80665f).toDouble()
            val gY = (sensorEvent.values[1] / 9.80665f).toDouble()
            val gZ = (sensorEvent.values[2] / 9.80665f).toDouble()
            // This is the magnitude of the acceleration vector in g, and a device at rest reads
            // about 1. Components (2, 1, 1), for example, give about 2.45 and pass the threshold.
            val sqrt = sqrt(gZ * gZ + (gY * gY + gX * gX))
            if (sqrt > 2.3) {
                // The cast assumes config is a b_2; any other ShakeState throws
                // ClassCastException, which the outer catch passes to a_2.a.
                val shakeSession = shakeState as b_2
                val serverConfigModel = shakeSession.g as q_2?
                val appId = shakeSession.h as String
                if (!a_2.b(c_2::class.java)) {
                    try {
                        val loggedInApps = serverConfigModel != null && serverConfigModel.h
                        val codelessSetupEnabled = FacebookSdk.getCodelessSetupEnabled()
                        if (loggedInApps && codelessSetupEnabled) {
                            if (!a_2.b(c_2)) {
                                try {
                                    // The flag is checked and then set before scheduling, so the
                                    // task is submitted at most once while c_2.h stays true.
                                    if (c_2.h) {
                                        return
                                    }
                                    c_2.h = true
                                    FacebookSdk.getExecutor()
                                        .execute(e.d_2(appId, 6))
                                } catch (th: Throwable) {
                                    a_2.a(c_2, th)
                                }
                            }
                        }
                    } catch (th: Throwable) {
                        a_2.a(c_2::class.java, th)
                    }
                }
            }
        } catch (th2: Throwable) {
            a_2.a(this, th2)
        }
    }

    interface ShakeState
}
