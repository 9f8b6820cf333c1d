package calratro.com.getTest

import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import calratro.com.kpsscikmissorular.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class getTestTest {
    @Before
    fun online() {
        backendData()
        connectivity(online = true)
    }

    @Test
    fun yearsCoursesAndTestRowsLeadToTheQuestionBankAndTheAddForm() {
        val screen = launch(getTest::class.java)
        assertEquals("Version: 1.0", screen.findViewById<TextView>(R.id.twVersion).text)
        val years = screen.findViewById<Spinner>(R.id.spnSinifSec)
        waitUntil("the years") { years.adapter.count == 3 }
        assertEquals(listOf("- Yil secin", "2019", "2018"), items(years))
        years.setSelection(1)
        val courses = screen.findViewById<Spinner>(R.id.spnDersSec)
        waitUntil("the courses") { courses.adapter.count == 3 }
        assertEquals(listOf("- Eğitim durumunuzu secin", "Tarih", "Cografya"), items(courses))
        courses.setSelection(1)
        val rows = screen.findViewById<LinearLayout>(R.id.rootLayout)
        waitUntil("the tests") { rows.childCount == 2 }
        assertEquals(listOf("2019 Tarih Test 1", "2019 Tarih Test 2"), (0..1).map { (rows.getChildAt(it) as Button).text })
        rows.getChildAt(1).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(SoruBankasi::class.java.name, opened.component!!.className)
        assertEquals(listOf("2019/Tarih/2", "ccdab", "kpss"), listOf("test", "cevap", "klasor").map { opened.getStringExtra(it) })
        screen.findViewById<Button>(R.id.satirEkleBtn).performClick()
        assertEquals(testEkle::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun entriesWithoutTheirFieldAreSkipped() {
        val screen = replying(200, """{"donem":[{"yariyil":"2019"},{"yil":"2018"}]}""") {
            launch(getTest::class.java).also { screen ->
                waitUntil("the years") { screen.findViewById<Spinner>(R.id.spnSinifSec).adapter.count == 2 }
            }
        }
        val years = screen.findViewById<Spinner>(R.id.spnSinifSec)
        assertEquals(listOf("- Yil secin", "2019"), items(years))
        val courses = screen.findViewById<Spinner>(R.id.spnDersSec)
        replying(200, """{"derslerAof":[{"ders":"Tarih"},{"yariyil":"2019"}]}""") {
            years.setSelection(1)
            waitUntil("the courses") { courses.adapter.count == 2 }
        }
        assertEquals(listOf("- Eğitim durumunuzu secin", "Tarih"), items(courses))
    }

    @Test
    fun emptyRepliesSaySo() = changingData("testler.tsv") { tsv, seed ->
        val header = seed.lines().first() + "\n"
        tsv.writeText(header)
        val empty = launch(getTest::class.java)
        waitUntil("no years") { "Dönemler alınamadı" in snackbars(empty) }

        tsv.writeText(seed)
        val screen = launch(getTest::class.java)
        val years = screen.findViewById<Spinner>(R.id.spnSinifSec)
        waitUntil("the years") { years.adapter.count == 3 }
        tsv.writeText(header)
        years.setSelection(1)
        waitUntil("no courses") { "Dersler alinamadı" in snackbars(screen) }

        tsv.writeText(seed)
        years.setSelection(2)
        val courses = screen.findViewById<Spinner>(R.id.spnDersSec)
        waitUntil("the courses") { courses.adapter.count == 2 }
        tsv.writeText(header)
        courses.setSelection(1)
        waitUntil("no tests") { "Test bulunamadı" in snackbars(screen) }
    }
}
