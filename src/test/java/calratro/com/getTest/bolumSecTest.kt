package calratro.com.getTest

import android.widget.Button
import android.widget.LinearLayout
import calratro.com.kpsscikmissorular.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class bolumSecTest {
    @Test
    fun oneUpperCasedButtonPerDepartmentOpensTheTestChooser() {
        backendData()
        val screen = launch(bolumSec::class.java)
        val rows = screen.findViewById<LinearLayout>(R.id.rootLayout)
        waitUntil("the departments") { rows.childCount == 3 }
        assertEquals(listOf("ADALET", "MUHASEBE VE VERGI", "BILGISAYAR PROGRAMCILIGI"),
                (0..2).map { (rows.getChildAt(it) as Button).text.toString() })
        rows.getChildAt(1).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(getTest::class.java.name, opened.component!!.className)
        assertEquals("muhasebe ve vergi", opened.getStringExtra("bolum"))
    }

    @Test
    fun anEntryWithoutItsNameIsSkippedAndAFailedRequestSaysSo() {
        backendData()
        replying(200, """{"aofBolumler":[{"bolum":"adalet"},{"ad":"muhasebe"},"bilgisayar"]}""") {
            val rows = launch(bolumSec::class.java).findViewById<LinearLayout>(R.id.rootLayout)
            waitUntil("the departments") { rows.childCount == 1 }
            assertEquals("ADALET", (rows.getChildAt(0) as Button).text.toString())
        }
        replying(500, "hata") {
            val screen = launch(bolumSec::class.java)
            waitUntil("the failure") { "Bolumler alınamadı" in snackbars(screen) }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anEmptyListSaysSo() {
        changingData("bolumler.txt") { bolumler, _ ->
            bolumler.writeText("")
            val screen = launch(bolumSec::class.java)
            waitUntil("no departments") { "Bolumler alınamadı" in snackbars(screen) }
            assertEquals(0, screen.findViewById<LinearLayout>(R.id.rootLayout).childCount)
        }
    }
}
