package calratro.com.kpsscikmissorular

import android.app.Activity
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import calratro.com.getTest.backendData
import calratro.com.getTest.connectivity
import calratro.com.getTest.idleFor
import calratro.com.getTest.items
import calratro.com.getTest.launch
import calratro.com.getTest.views
import calratro.com.getTest.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here; not a test, it asserts nothing. It plays the
 * host's part as Android would: the backend stand-in behind the proxy setting, the launcher
 * activity, the sticky connectivity broadcast (online), the splash's timer, and each activity that
 * the app starts, printing what each screen shows once the server's replies are in.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        backendData()
        connectivity(online = true)
        var activity: Activity = launch(MainActivity::class.java)
        while (true) {
            waitFor(1500)
            show(activity)
            idleFor(3000)
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            activity = launch(Class.forName(next.component!!.className) as Class<Activity>, next)
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        for (view in views(activity.window.decorView).filter { it.isShown }) when (view) {
            is Spinner -> println("   spinner: " + items(view))
            is Button -> println("   [${view.text}]")
            is TextView -> if (view.text.isNotEmpty()) println("   ${view.text}")
        }
    }
}
