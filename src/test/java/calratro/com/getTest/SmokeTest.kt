package calratro.com.getTest

import android.content.Intent
import calratro.com.kpsscikmissorular.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun opens() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Robolectric.buildActivity(getTest::class.java).setup()
        Robolectric.buildActivity(bolumSec::class.java).setup()
        Robolectric.buildActivity(testEkle::class.java).setup()
        val i = Intent().putExtra("test", "2019/Tarih/1").putExtra("cevap", "abcde").putExtra("klasor", "kpss")
        Robolectric.buildActivity(SoruBankasi::class.java, i).setup()
    }
}
