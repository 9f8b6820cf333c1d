package calratro.com.getTest

import android.app.AlertDialog
import android.preference.PreferenceManager
import cn.pedant.SweetAlert.SweetAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SoruBankasiNoticesTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun aNewerVersionIsAnnouncedAndHoldsBackTheDailyNotice() {
        changingData("xml/javaJsonBildirimler/KPSSSurumKontrol.json") { surum, seed ->
            surum.writeText(seed.replace("\"surum\":1", "\"surum\":2"))
            val bank = openSoruBankasi()
            waitUntil("the version check") { bank.guncellemeVarmi == 1 }
            assertEquals("Yeni sürüm", (ShadowDialog.getLatestDialog() as SweetAlertDialog).titleText)
            idleFor(3500)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(0, prefs.getInt("b2", 0))
        }
    }

    @Test
    fun aScreenLeftBeforeTheNoticeShowsNoneLater() {
        leave(openSoruBankasi())
        idleFor(3500)
        waitFor(1000)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(0, prefs.getInt("b2", 0))
    }

    @Test
    fun withoutAnUpdateTheNoticeShowsOnceADay() {
        val bank = openSoruBankasi()
        idleFor(3500)
        waitUntil("the notice") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Duyuru", "Yeni testler eklendi."), listOf(shadowOf(notice).title, shadowOf(notice).message))
        assertEquals(0, bank.guncellemeVarmi)
        assertEquals(bank.gun, prefs.getInt("b2", 0))
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(10)
        assertFalse(notice.isShowing)

        openSoruBankasi()
        idleFor(3500)
        waitFor(1000)
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog())
    }
}
