package calratro.com.getTest

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import calratro.com.kpsscikmissorular.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class testEkleTest {
    @Test
    fun placeholdersAndEmptyFieldsAreRefusedAndAFullRowIsStored() {
        val tsv = File(backendData(), "testler.tsv")
        val rows = tsv.readLines().size
        val form = launch(testEkle::class.java)
        val send = form.findViewById<Button>(R.id.btnSatirEkle)
        send.performClick()
        waitUntil("the table prompt") { snackbars(form).lastOrNull() == "TABLO SEÇ" }
        form.findViewById<Spinner>(R.id.spnTablo).setSelection(1)
        send.performClick()
        waitUntil("the source prompt") { snackbars(form).lastOrNull() == "KAYNAK SEÇ" }
        form.findViewById<Spinner>(R.id.spnKaynak).setSelection(2)

        val fields = listOf(R.id.konuTxt, R.id.aciklamaTxt, R.id.testNooTxt, R.id.cevaplarTxt).map { form.findViewById<EditText>(it) }
        fields.zip(listOf("Kesirler", "Kesirler Test 1", "1", "")).forEach { (field, text) -> field.setText(text) }
        send.performClick()
        waitUntil("the refusal") { snackbars(form).lastOrNull() == "EKLENMEDİ" }
        assertEquals(rows, tsv.readLines().size)

        fields[3].setText("abcd")
        send.performClick()
        waitUntil("the row to be added") { snackbars(form).lastOrNull() == "Satir Eklendi" }
        assertEquals(listOf("", "", "", ""), fields.map { it.text.toString() })
        assertEquals(listOf("3\tMatematik\tMatematik3\tKesirler\tKesirler Test 1\t1\tabcd\tanaliz"), tsv.readLines().drop(rows))
    }
}
