package de.tallator.bibflirt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.tallator.bibflirt.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): boots ApplicationMain and the launcher activity against the stand-ins,
 * and writes what the first screen shows to target/start/ (PNG and visible texts).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherTest {
    @Test
    fun launcherShowsTheWelcomeScreen() {
        val activity = launchApp()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity is LoginActivity)
        for (id in listOf(R.id.facebookBtn, R.id.phoneLoginBtn, R.id.loginaBtnLogin, R.id.loginaBtnRegistration)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id)!!.visibility)
        }
        writeScreen(activity, File("target/start"))
    }

    companion object {
        fun writeScreen(activity: Activity, dir: File) {
            dir.mkdirs()
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File(dir, "screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = ArrayList<String>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            File(dir, "texts.txt").writeText(texts.joinToString("\n") + "\n")
            println("screen written to ${dir.absolutePath}:\n" + texts.joinToString("\n"))
        }
    }
}
