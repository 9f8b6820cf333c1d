package calratro.com.kpsscikmissorular

import android.preference.PreferenceManager
import calratro.com.getTest.connectivity
import calratro.com.getTest.getTest
import calratro.com.getTest.idleFor
import calratro.com.getTest.launch
import calratro.com.getTest.leave
import calratro.com.getTest.snackbars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun onlineTheSplashOpensTheTestChooserAfterItsTimerAndResetsTheCounters() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        prefs.edit().putInt("t", 7).putInt("b1", 1).putInt("b2", 17).apply()
        connectivity(online = true)
        val splash = launch(MainActivity::class.java)
        assertEquals(listOf(0, 0, 0), listOf("t", "b1", "b2").map { prefs.getInt(it, -1) })
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(2750)
        assertEquals(getTest::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leftBeforeItsTimerTheSplashOpensNothing() {
        connectivity(online = true)
        val splash = launch(MainActivity::class.java)
        leave(splash)
        idleFor(2750)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun offlineTheSplashStaysAndAsksForANetwork() {
        connectivity(online = false)
        val splash = launch(MainActivity::class.java)
        assertEquals(listOf("Lütfen bir internet ağına bağlanın"), snackbars(splash))
        idleFor(3000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
