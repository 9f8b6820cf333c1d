package calratro.com.getTest

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import calratro.com.kpsscikmissorular.R
import cn.pedant.SweetAlert.SweetAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Opens the question bank as getTest does, for test 2019/Tarih/1 of the stand-in's data. */
fun openSoruBankasi(cevap: String = "abcde", online: Boolean = true): SoruBankasi {
    backendData()
    connectivity(online)
    return launch(SoruBankasi::class.java, Intent().putExtra("test", "2019/Tarih/1").putExtra("cevap", cevap).putExtra("klasor", "kpss"))
}

@RunWith(RobolectricTestRunner::class)
class SoruBankasiTest {
    private fun SoruBankasi.button(id: Int) = findViewById<Button>(id)
    private fun SoruBankasi.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun SoruBankasi.colourOf(id: Int) = (findViewById<View>(id).background as ColorDrawable).color
    private fun SoruBankasi.colour(id: Int) = ContextCompat.getColor(this, id)

    /** Net, correct, wrong, empty and score, as the answer form shows them. */
    private fun SoruBankasi.statistics() =
            listOf(R.id.btnNetSayisi, R.id.btnDogruSayisi, R.id.btnYanlisSayisi, R.id.btnBosSoruSayisi, R.id.btnPuan).map { text(it) }

    /** Taps an option and lets its 400 ms pause run. */
    private fun SoruBankasi.answer(id: Int) {
        button(id).performClick()
        idleFor(400)
    }

    /** Finishes the test through its confirm dialog. */
    private fun SoruBankasi.finishTest() {
        button(R.id.btnTestiBitir).performClick()
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
    }

    @Test
    fun answersMoveOnAndAreKeptAndTheJumpListOpensAQuestion() {
        val bank = openSoruBankasi()
        val image = bank.findViewById<ImageView>(R.id.resim)
        waitUntil("question 1's image") { (image.drawable as? BitmapDrawable)?.bitmap?.width == 160 }
        bank.answer(R.id.c)
        assertEquals("Soru: 2/5", bank.text(R.id.sayfaNoTw))
        bank.button(R.id.solBtn).performClick()
        assertEquals("Soru: 1/5", bank.text(R.id.sayfaNoTw))
        assertEquals(bank.colour(R.color.btnSecili), bank.colourOf(R.id.c))
        assertEquals(bank.colour(R.color.btnNormal), bank.colourOf(R.id.a))
        val jump = bank.findViewById<Spinner>(R.id.SpnSoruyaGit)
        jump.setSelection(4)
        idleFor(10)
        assertEquals("Soru: 4/5", bank.text(R.id.sayfaNoTw))
        assertEquals("Git", jump.selectedItem)
    }

    @Test
    fun finishingShowsTheAnswerFormInFinishedModeAndBackClosesItFirst() {
        val bank = openSoruBankasi()
        bank.answer(R.id.a)                     // 1: right
        bank.answer(R.id.a)                     // 2: wrong, the key says b
        bank.button(R.id.sagBtn).performClick() // 3: left empty
        bank.answer(R.id.d)                     // 4: right
        bank.answer(R.id.a)                     // 5: wrong, the key says e
        bank.finishTest()
        val panel = bank.findViewById<View>(R.id.layoutIstatistik)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(listOf("1.5", "2", "2", "1", "30"), bank.statistics())
        assertEquals("Cevap Formu", bank.text(R.id.btnTestiBitir))
        val rows = bank.findViewById<LinearLayout>(R.id.rootLayout)
        assertEquals(5, rows.childCount)
        rows.getChildAt(2).findViewById<View>(R.id.satirLoyout).performClick()
        assertEquals(View.GONE, panel.visibility)
        assertEquals("Soru: 3/5", bank.text(R.id.sayfaNoTw))
        assertEquals(bank.colour(R.color.btnBos), bank.colourOf(R.id.c))
        assertFalse(listOf(R.id.a, R.id.b, R.id.c, R.id.d, R.id.e).any { bank.button(it).isEnabled })

        bank.button(R.id.btnTestiBitir).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        bank.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(bank.isFinishing)
        bank.onBackPressed()
        assertTrue(bank.isFinishing)
    }

    @Test
    fun scoringRules() {
        fun score(cevap: String, answers: List<String>): List<String> {
            val bank = openSoruBankasi(cevap)
            bank.tiklananCevaplar = ArrayList(answers)
            idleFor(200) // the ads are set up
            bank.finishTest()
            return bank.statistics()
        }
        // four wrong answers cancel one right one
        assertEquals(listOf("0.0", "1", "4", "0", "0"), score("AAAAA", listOf("a", "b", "c", "d", "e")))
        // a negative net scores zero
        assertEquals(listOf("-0.5", "0", "2", "1", "0"), score("abc", listOf("b", "c", "")))
        // two decimals at most, no trailing zeros
        assertEquals(listOf("1.0", "1", "0", "2", "33.33"), score("abc", listOf("a", "", "")))
    }

    @Test
    fun shareSendsText() {
        val bank = openSoruBankasi()
        bank.button(R.id.btnPaylas).performClick()
        val shared = shadowOf(bank).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("text/plain", shared.type)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.isNotBlank())
    }

    @Test
    fun offlineAnOptionRecordsNothing() {
        val bank = openSoruBankasi(online = false)
        assertEquals("Lütfen bir internet ağına bağlanın", (ShadowDialog.getLatestDialog() as SweetAlertDialog).titleText)
        bank.answer(R.id.a)
        assertEquals(List(5) { "" }, bank.tiklananCevaplar)
        assertEquals("Soru: 1", bank.text(R.id.sayfaNoTw))
    }
}
