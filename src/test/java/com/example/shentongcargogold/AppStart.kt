/*
 * A manual launcher, not a check. It starts a local FreightBackend, stores its address in the
 * freight.backend property and opens LoginActivity. It can then sign in the way a user would, and
 * afterwards prints the screen's class and title and writes a PNG of it. The server is stopped at
 * the end whatever happens.
 */
package com.example.shentongcargogold

import android.graphics.Bitmap
import android.app.Activity
import android.graphics.Canvas
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.shentongcargogold.app.login.LoginActivity
import freightbackend.FreightBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import java.io.File

/**
 * Starts the app on its host (Robolectric) against the backend stand-in; not part of the test run.
 * mvn -B -q test -Dtest=AppStart [-Dport=8089] [-Dlogin=13800000000:123456]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val backend = FreightBackend.start(System.getProperty("port", "8089").toInt())
        // Set before any activity is built; the port comes from -Dport or defaults to 8089.
        System.setProperty("freight.backend", "http://127.0.0.1:${backend.port()}")
        try {
            var activity: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
            // Runs queued main-thread work so the login screen finishes starting up.
            ShadowLooper.idleMainLooper()
            // -Dlogin=phone:password signs in as a user would and shows the screen that follows
            System.getProperty("login")?.split(":")?.let { (phone, password) ->
                activity.findViewById<EditText>(R.id.et_phone).setText(phone)
                activity.findViewById<EditText>(R.id.et_password).setText(password)
                activity.findViewById<Button>(R.id.login).performClick()
                val end = System.currentTimeMillis() + 10000
                // Waits up to ten seconds for the login screen to finish, moving the looper 50 ms
                // at a time.
                while (!activity.isFinishing && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                // If login started another activity, that intent is built as a real activity so
                // the next screen gets drawn; otherwise the login screen stays.
                shadowOf(activity).nextStartedActivity?.let { activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().visible().get() }
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
                ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
            }
            // Falls back to the activity title when the layout has no title_content view.
            val title = activity.findViewById<TextView>(R.id.title_content)?.text ?: activity.title
            println("Screen: ${activity.javaClass.name} \"$title\" (backend ${System.getProperty("freight.backend")})")
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            // Draws the decor view into an ARGB bitmap of its laid-out size; native graphics mode
            // gives real pixels.
            decor.draw(Canvas(bitmap))
            val png = File("target/screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
        } finally {
            // Stops the server even when a step above throws.
            backend.stop()
        }
    }
}
