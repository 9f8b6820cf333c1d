package calratro.com.getTest

import android.preference.PreferenceManager
import android.widget.Button
import calratro.com.kpsscikmissorular.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SoruBankasiAdsTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Opens the question bank with the splash's counter and waits for the interval's reply. */
    private fun open(): SoruBankasi {
        prefs.edit().putInt("t", 0).apply()
        val bank = openSoruBankasi()
        waitUntil("the interval's reply") { ShadowLog.getLogsForTag("Json bilgisi sınıflar: ").isNotEmpty() }
        return bank
    }

    @Test
    fun theInterstitialShowsAtTheServersIntervalCountedInPrefT() {
        val bank = open()
        assertEquals("4", bank.reklamGosterimSayisi)
        idleFor(200) // the ads are set up
        val ad = SoruBankasi::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(bank) as InterstitialAd
        var shown = 0
        val appListener = ad.adListener!!
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                shown++
                appListener.onAdClosed()
            }
        }
        assertEquals(0, prefs.getInt("t", -1)) // question 1's first load is not counted
        val counted = (0 until 6).map {
            bank.findViewById<Button>(if (it % 2 == 0) R.id.sagBtn else R.id.solBtn).performClick()
            idleFor(1500)
            shown
        }
        assertEquals(listOf(1, 1, 1, 1, 2, 2), counted)
        assertEquals(6, prefs.getInt("t", -1))
    }

    @Test
    fun aReplyWithoutTheIntervalKeepsTheDefault() {
        changingData("reklam.properties") { reklam, _ ->
            reklam.writeText("aofReklamTiklanmaSayisi=5\n")
            assertEquals("10", open().reklamGosterimSayisi)
        }
    }
}
