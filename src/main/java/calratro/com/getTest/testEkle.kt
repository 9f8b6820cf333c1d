/*
 * Lets a user add a row to a remote table of tests: two spinners pick the table and the source,
 * and four text fields hold topic, description, test number and answers. The button's click
 * handler checks that neither spinner still shows its placeholder, then satirEkle derives the
 * table suffix, lesson and class from the table choice and posts everything through the Volley
 * queue set up in onCreate. The JSON reply decides whether the text fields are cleared or a
 * failure snackbar is shown.
 */
package calratro.com.getTest

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import calratro.com.kpsscikmissorular.R

import org.json.JSONException
import org.json.JSONObject

class testEkle : AppCompatActivity() {
    private var requestQueue: RequestQueue? = null

    private val url_testleri_al = "http://backend.example/conn/al.php"
    /**
     * The first entry of each list is a placeholder that the click handler compares against to
     * reject a missing choice.
     */
    var tablo = arrayListOf("Tablo Seç", "Matematik-3", "Turkce-3", "Fen-3", "DENEME-3")
    var kaynak = arrayListOf("Kaynak Seç", "ata", "analiz", "tudem", "sinav", "sbm")
    var ders = arrayListOf("Ders Seç", "Matematik", "Turkce", "Fen Bilimleri", "Hayat Bilgisi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_ekle)

        // Keeps the keyboard hidden when the screen opens, even though the layout has text fields.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // satirEkle needs this queue to be set, since it adds its request with a non-null
        // assertion.
        requestQueue = VoleyRequest.getInstance(this).requestQueue


        val sinifAdapter = ArrayAdapter(this, R.layout.sinif_sec_lisit_item_1, tablo)
        val sinifSpinner = findViewById(R.id.spnTablo) as Spinner
        sinifSpinner.adapter = sinifAdapter

        val kaynakAdapter = ArrayAdapter(this, R.layout.sinif_sec_lisit_item_1, kaynak)
        val kaynakSpinner = findViewById(R.id.spnKaynak) as Spinner
        kaynakSpinner.adapter = kaynakAdapter


        var secilenSinif = sinifSpinner.selectedItem.toString()


        var secilenKaynak = kaynakSpinner.selectedItem.toString()



        val btnSatirEkle: Button = findViewById(R.id.btnSatirEkle)
        btnSatirEkle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Rejecting the placeholder here also guarantees that satirEkle gets a hyphenated
                // entry, which its split and index 1 need.
                if (sinifSpinner.selectedItem.toString()=="Tablo Seç"){
                    Snackbar.make(findViewById(R.id.testEkle),"TABLO SEÇ",Snackbar.LENGTH_LONG).show()
                }else if (kaynakSpinner.selectedItem.toString()=="Kaynak Seç"){
                    Snackbar.make(findViewById(R.id.testEkle),"KAYNAK SEÇ",Snackbar.LENGTH_LONG).show()
                }else{
                    satirEkle()
                }
            }
        })
    }

    /**
     * Derives the request values from the chosen table entry: for "Fen-3", the split gives "Fen"
     * and "3", so yeniTablo is "3", secilenDers is "Fen3" and sinif is "Fen Bilimleri". All three
     * reads use the table spinner.
     */
    fun satirEkle() {
        val secilenSinifSonuc =  findViewById(R.id.spnTablo) as Spinner
        val a = secilenSinifSonuc.selectedItem.toString()
        val b = a.split("-")
        var yeniTablo = b[1]

        val secilenDersSonuc =  findViewById(R.id.spnTablo) as Spinner
        val c = secilenDersSonuc.selectedItem.toString()
        val d = c.split("-")
        var secilenDers = d[0]+yeniTablo

        val sinifSonuc =  findViewById(R.id.spnTablo) as Spinner
        val n = sinifSonuc.selectedItem.toString()
        val j = n.split("-")
        var sinif = ""
        // A prefix outside these four cases leaves sinif as the empty string, and that value is
        // sent unchanged.
        when(j[0]){
            "Turkce"->{
                sinif = "Turkce"
            }
            "Matematik"->{
                sinif = "Matematik"
            }
            "Fen"->{
                sinif = "Fen Bilimleri"
            }
            "DENEME"->{
                sinif = "DENEME SINAVLARI"
            }

        }


        // Volley delivers both listeners on the main thread, so they can touch views directly.
        var stringRequest = object : StringRequest(Method.POST, url_testleri_al, Response.Listener { response ->

            Log.d("Json bilgisi testler: ", response)


            try {
                val obj = JSONObject(response)

                // Only a "durum" of "eklendi" counts as success. getString throws JSONException if
                // the key is missing, and that case lands in the catch below.
                if (obj.getString("durum") == "eklendi") {
                    // Clearing the four text fields readies the form for the next row and keeps
                    // both spinner choices.
                    Snackbar.make(findViewById(R.id.testEkle), "Satir Eklendi", Snackbar.LENGTH_LONG).show()
                    findViewById<TextInputEditText>(R.id.konuTxt).setText("")
                    findViewById<TextInputEditText>(R.id.aciklamaTxt).setText("")
                    findViewById<TextInputEditText>(R.id.testNooTxt).setText("")
                    findViewById<TextInputEditText>(R.id.cevaplarTxt).setText("")


                } else {
                    Snackbar.make(findViewById(R.id.testEkle), "EKLENMEDİ", Snackbar.LENGTH_LONG).show()
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                Snackbar.make(findViewById(R.id.testEkle), "EKLENMEDİ", Snackbar.LENGTH_LONG).show()
            }



        }, Response.ErrorListener { error ->
            Snackbar.make(findViewById(R.id.testEkle), "EKLENMEDİ", Snackbar.LENGTH_LONG).show()
        }) {
            // Volley calls this when it builds the POST body, so the text fields and the source
            // spinner are read at send time. The table-derived values come from satirEkle's
            // locals.
            protected override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("istenilen", "ekle")
                params.put("tablo", yeniTablo)
                params.put("ders", secilenDers)
                params.put("sinif",sinif)

                var konuEkle = findViewById<TextInputEditText>(R.id.konuTxt)
                var secilenKonu = konuEkle.text.toString()
                params.put("konu", secilenKonu)

                var aciklamaEkle = findViewById<TextInputEditText>(R.id.aciklamaTxt)
                var secilenAciklama= aciklamaEkle.text.toString()
                params.put("aciklama", secilenAciklama)

                var testNooEkle = findViewById<TextInputEditText>(R.id.testNooTxt)
                var secilenTestNoo = testNooEkle.text.toString()
                params.put("testNo", secilenTestNoo)

                var cevaplarEkle = findViewById<TextInputEditText>(R.id.cevaplarTxt)
                var secilenCevaplar = cevaplarEkle.text.toString()
                params.put("cevaplar", secilenCevaplar)

                var secilenKaynak = findViewById(R.id.spnKaynak) as Spinner
                var kaynakSonuc = secilenKaynak.selectedItem.toString()
                params.put("kaynak", kaynakSonuc)


                return params

            }
        }

        requestQueue!!.add(stringRequest)



    }





}
