/*
 * Loads a list of entries from the server when the Activity is created and shows one button per
 * entry. The request is a POST asking for "bolumlerAof", and the reply's "aofBolumler" array is
 * parsed into testModel objects. Tapping a button opens getTest and passes that entry's bolum as
 * an Intent extra. A progress dialog is shown while the request runs, and a Snackbar appears when
 * nothing could be loaded. onCreate must assign bolumSecArray and requestQueue before bolumleriAl
 * runs, because the callbacks dereference both with !!.
 */
package calratro.com.getTest

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.content.Intent
import android.support.design.widget.Snackbar
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import calratro.com.kpsscikmissorular.R

import kotlinx.android.synthetic.main.activity_bolum_sec.*

import org.json.JSONException
import org.json.JSONObject

class bolumSec : AppCompatActivity() {
    /**
     * Holds the parsed entries, indexed in step with the buttons built from them. It stays null
     * until onCreate assigns an empty list.
     */
    var bolumSecArray: MutableList<testModel>? = null
    private var requestQueue: RequestQueue? = null
    /**
     * Starts with one placeholder element, which bolumleriAl clears before adding the fetched
     * names.
     */
    var bolumSec = arrayListOf("- Bloum secin")
    private val url_testleri_al = "http://school.example/conn/al.php"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bolum_sec)
        bolumSecArray = ArrayList()
        // Uses the shared singleton queue instead of creating a new queue for each screen.
        requestQueue = VoleyRequest.getInstance(this).requestQueue
        sayfaAyarlari("ustRengiDegistir")
        bolumleriAl()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun bolumleriAl() {
        val pDialog = SweetAlertDialog(this@bolumSec, SweetAlertDialog.PROGRESS_TYPE)
        val helper = pDialog.progressHelper
        helper.barColor = Color.parseColor("#A5DC86")
        pDialog.setTitleText("Bölümler aliniyor")
        pDialog.setCancelable(true)
        pDialog.show()
        // Both the name list and the row container are cleared first, so a repeated call rebuilds
        // the screen instead of appending duplicates.
        bolumSec.clear()
        rootLayout.removeAllViews()
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        val request: StringRequest = object : StringRequest(Request.Method.POST,
                url_testleri_al, Response.Listener { response ->
            Log.d("Json bilgisi sınıflar: ", response)
            try {
                val obj = JSONObject(response)
                // getJSONArray throws when the key is missing. That lands in the outer catch,
                // which leaves the list empty so the Snackbar branch below runs.
                val dizi = obj.getJSONArray("aofBolumler") //tüm testler dizisini jsonarray olarak aldı
                if (dizi.length() == 0) {
                } else {
                    for (i in 0 until dizi.length()) {
                        val test = testModel()
                        try {
                            val eleman = dizi.getJSONObject(i)
                            test.bolum = eleman.getString("bolum")
                        } catch (e: JSONException) {
                            Log.e("json parse hatası", e.localizedMessage)
                            // A malformed element is logged and skipped, and the loop still reads
                            // the remaining elements.
                            continue
                        }
                        // bolumSecArray and bolumSec grow together; an entry whose parse failed is
                        // skipped, so every row has its bolum.
                        bolumSecArray!!.add(test)
                        bolumSec.add(test.bolum!!)
                    }
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            pDialog.hide()
            // Size 0 covers three cases: an empty array, every element failing to parse, or the
            // whole response failing to parse. For example, {"aofBolumler":[]} leaves the size at
            // 0 and shows the Snackbar.
            if (bolumSecArray!!.size == 0) {
                Snackbar.make(findViewById(R.id.rootLayout), "Bolumler alınamadı", Snackbar.LENGTH_LONG)
                        .show()
            } else {
                for (i in bolumSecArray!!.indices) {
                    val inflate = LayoutInflater.from(this@bolumSec)
                    val v = inflate.inflate(R.layout.test_satir, null)
                    rootLayout.addView(v) // add the inflated view to the layout
                    // toUpperCase() without an argument uses the device's default locale, so under
                    // a Turkish locale "i" becomes "İ" on the label.
                    v.findViewById<Button>(R.id.gonderBtn).setText(bolumSecArray!![i].bolum!!.toUpperCase())
                // The for loop gives each iteration its own i, so each listener reads the entry
                // for its own row.
                v.findViewById<Button>(R.id.gonderBtn).setOnClickListener {
                        val myIntent = Intent(baseContext, getTest::class.java)
                        // The extra carries the name in its original case, not the uppercased
                        // label.
                        myIntent.putExtra("bolum", bolumSecArray!![i].bolum!!) //Optional parameters
                        startActivity(myIntent)
                    }
                }
            }
        }, Response.ErrorListener {
            // On a network or HTTP error, the same Snackbar is shown as when the parsed list is
            // empty.
            pDialog.hide()
            Snackbar.make(findViewById(R.id.rootLayout), "Bolumler alınamadı", Snackbar.LENGTH_LONG).show()
        }) {
            // Volley form-encodes these pairs into the POST body. The single key tells the server
            // which list to return.
            override fun getParams(): Map<String, String> {
                val parametreler: MutableMap<String, String> = HashMap()
                parametreler["istenilen"] = "bolumlerAof"
                return parametreler
            }
        }
        // Sending is asynchronous, so this method returns before either listener runs.
        requestQueue!!.add(request)
    }

    @SuppressLint("NewApi")
    private fun sayfaAyarlari(ayar: String) {
        // Unknown keys do nothing. "ustRengiDegistir" acts only on API 21+, where statusBarColor
        // exists and is drawn only after translucency is cleared and system bar backgrounds are
        // enabled.
        when (ayar) {
            "fulScreen" -> window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            "ustRengiDegistir" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(this, R.color.ustBarBg)
            }
        }
    }
}
