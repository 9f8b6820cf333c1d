/*
 * An activity that lets the user narrow down tests in three steps: a year-period spinner, then an
 * education/course spinner, then a list of matching tests. Each choice sends a form POST to one
 * shared endpoint through the Volley queue. The "istenilen" field picks the query, and the "tablo"
 * value set in onCreate goes with every request. The replies fill the spinner lists and the test
 * rows. onCreate fetches the periods, picking a period fetches the courses, and picking a course
 * fetches the tests. A test row's button stores its answers and number, then opens SoruBankasi
 * with a path built from the current selections.
 */
package calratro.com.getTest

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import calratro.com.kpsscikmissorular.R

import kotlinx.android.synthetic.main.activity_get_test.*

import org.json.JSONException
import org.json.JSONObject

class getTest : AppCompatActivity() {

    /**
     * Tests parsed from the latest testleriAl reply. Each row button reads the entry at its own
     * index when clicked.
     */
    internal var modelList: MutableList<testModel>? = null

    /**
     * Parsed period entries are appended here, and its size decides whether donemleriAl shows its
     * failure snackbar.
     */
    private  var siniflarArray: MutableList<testModel>? = null
    private  var konularArray: MutableList<testModel>? = null
    private  var derslerArray: MutableList<testModel>? = null
    /**
     * Comes from the VoleyRequest singleton in onCreate. Every fetch method dereferences it with
     * !!, so none may run before onCreate.
     */
    private var requestQueue: RequestQueue? = null
    private val url_testleri_al = "http://quiz-api.example/conn/al.php"
    private val url_test_gonder = "http://quiz-api.example/conn/gonder.php"

    /**
     * The selection fields start at the spinner sentinel text. testleriAl sends secilenSinif and
     * secilenDers, and testGonder joins them into the test path.
     */
    internal  var secilenSinif = "- Yil secin"
    internal  var secilenDers = "- Yil secin"
    private var secilenKonu = "- Yil secin"
    internal  var secilenTest = "- Yil secin"
    internal var cevaplar = ""
    private var durum: String? = null
    /**
     * Set to "kpss" in onCreate. It is sent as "tablo" with each listing request and passed to
     * SoruBankasi as "klasor".
     */
    internal var tablo = ""
    private var istekGonderildi: Boolean = false


    /**
     * Backing lists for the spinners, each starting with the sentinel text the listeners compare
     * against. The fetch methods swap in fresh lists, so an adapter only sees new items if it was
     * built on the list after the swap.
     */
    var yilSec: ArrayList<String> = arrayListOf("- Yil secin")
    var yariyilSec: ArrayList<String> = arrayListOf("- Yil secin")
    var dersSec: ArrayList<String> = arrayListOf("- Eğitim durumunuzu secin")
    private var preferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_test)
        // The queue must exist before donemleriAl below queues its request.
        requestQueue = VoleyRequest.getInstance(this).requestQueue
         modelList = ArrayList<testModel>()
        konularArray= ArrayList<testModel>()
        siniflarArray= ArrayList<testModel>()
        derslerArray= ArrayList<testModel>()
        intent.getStringExtra("bolum")
        // Set before donemleriAl because that request's getParams reads tablo.
        tablo ="kpss"
        // getVersionName gives "" when the package lookup fails, which shows as just "Version: ".
        twVersion.text="Version: "+ getVersionName()
        // This replaces yariyilSec with a new list before the adapter below is built. The adapter
        // therefore wraps the same list that the period reply later fills.
        donemleriAl()     // tabloya göre tüm yarıyılları al

        sayfaAyarlari("ustRengiDegistir")

    // Keeps the display awake while this activity's window is visible.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        var adapter: ArrayAdapter<String> = ArrayAdapter(this,R.layout.sinif_sec_lisit_item_1, yariyilSec)
        spnSinifSec.adapter=  adapter

        var dersSecAdaper: ArrayAdapter<String> = ArrayAdapter(this,R.layout.sinif_sec_lisit_item_1, dersSec )
       spnDersSec.adapter=  dersSecAdaper

         // Reuses the adapter variable for the third spinner, whose list holds only its sentinel
         // unless yillariAl fills it.
         adapter = ArrayAdapter(this,R.layout.sinif_sec_lisit_item_1, yilSec)
       spnKonuSec.adapter= adapter


        // Opens the testEkle screen. Nothing here waits for a result from it.
        satirEkleBtn.setOnClickListener(View.OnClickListener {
            val intent = Intent(applicationContext, testEkle::class.java)
            startActivity(intent)
        })

        spnSinifSec?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
            // A Spinner also reports its initial position 0 after layout, so the sentinel branch
            // runs once at start. That hides the course and topic spinners and clears any rows.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getSelectedItem returns Any, and == calls equals, so this matches the sentinel
                // string by content.
                if(spnSinifSec.getSelectedItem()==("- Yil secin")) {
                    spnDersSec.visibility= View.GONE
                    spnDersSec.setSelection(0)
                    spnKonuSec.visibility= View.GONE
                    spnKonuSec.setSelection(0)
                    rootLayout.removeAllViews()
                } else {
                    spnDersSec.visibility= View.VISIBLE
                    spnDersSec.setSelection(0)
                    secilenSinif = spnSinifSec.getSelectedItem().toString()
                    // dersleriAl swaps dersSec for a fresh list. The adapter is rebuilt on that
                    // new list so the course reply appears in it. Setting an adapter resets the
                    // selection to the sentinel, and the course listener then clears the rows.
                    dersleriAl(secilenSinif)    // ders listesini oluştur
                    dersSecAdaper = ArrayAdapter(this@getTest,R.layout.sinif_sec_lisit_item_1, dersSec)
                    spnDersSec.adapter= dersSecAdaper
                }


            }
        }
        spnDersSec?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The course spinner's sentinel differs from the period one and must match
                // dersSec's first entry exactly.
                if(spnDersSec.getSelectedItem()==("- Eğitim durumunuzu secin")) {
                    rootLayout.removeAllViews()
                } else {
                    secilenDers = spnDersSec.getSelectedItem().toString()
                    // The request reads secilenSinif and secilenDers, which were set earlier by
                    // the period listener and on the line above.
                    testleriAl()
                }

            }
        }
        spnKonuSec?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(spnKonuSec.getSelectedItem()==("- Yil secin")) {
                    rootLayout.removeAllViews()
                } else {
                    // Only the topic is recorded here. testleriAl still sends just the period and
                    // course, so this repeats the same query.
                    secilenKonu = spnKonuSec.getSelectedItem().toString()
                    testleriAl()
                }

            }
        }

    }





    /**
     * Returns an empty string if the package lookup fails.
     */
    private fun getVersionName() : String {
        // Stays "" when getPackageInfo throws NameNotFoundException, because the catch leaves it
        // unchanged.
        var versionName = ""
        val pm = this.packageManager
        try {
            val pi = pm.getPackageInfo(this.packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return   versionName
    }

    /**
     * Shows a warning dialog only when internetIsConnected reports no connection. Otherwise it
     * does nothing.
     */
    fun baglantiKontrol () {
        if (!internetIsConnected()) {
            val sweetAlertDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            sweetAlertDialog.setTitleText("Lütfen bir internet ağına bağlanın")
                    .setContentText("")
                    .setConfirmText("Tamam")
                    .setConfirmClickListener { sDialog -> sDialog.dismissWithAnimation() }
                    .show()
        }
    }
    /**
     * Fetches the period list for tablo and shows a progress dialog until the reply or the error
     * arrives. Parsed values go into both siniflarArray and yariyilSec.
     */
    fun donemleriAl() {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.setBarColor(Color.parseColor("#A5DC86"))
        pDialog.titleText = "Yıl bilgisi aliniyor"
        // The dialog is hidden when the reply or the error arrives. Making it cancelable lets the
        // user dismiss it.
        pDialog.setCancelable(true)
        pDialog.show()

        // Emptying the old list first also empties it for any adapter still holding it, before the
        // new list replaces it.
        yariyilSec.clear()
        yariyilSec = arrayListOf("- Yil secin")
        rootLayout.removeAllViews()

        val postRequest = object : StringRequest(Request.Method.POST, url_testleri_al,
                Response.Listener { response ->
                    Log.d("Json bilgisi sınıflar: ", response)
                    try {
                        val jsonObj = JSONObject(response)
                        // A missing "donem" key throws into the outer catch. No entries are added,
                        // so the empty check below shows the failure snackbar.
                        val dizi = jsonObj.getJSONArray("donem")
                        if (dizi.length() != 0) {
                            for (i in 0 until dizi.length()) {
                                val pModel = testModel()
                                // A bad entry is logged and skipped, so every year has its sinif.
                                try {
                                    val obj = dizi.getJSONObject(i)
                                    pModel.sinif = obj.getString("yariyil")
                                } catch (e: JSONException) {
                                    Log.e("json parse hatası", e.localizedMessage)
                                    continue
                                }
                                // The entry reaches both lists only after "yariyil" parsed, so the
                                // model list and the spinner labels stay in step.
                                siniflarArray!!.add(pModel)
                                yariyilSec.add(pModel.sinif!!)
                            }}
                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }
                    pDialog.hide()

                    // This is also reached after a parse failure, so a malformed reply reports the
                    // same as an empty one.
                    if (siniflarArray!!.size == 0) {
                        Snackbar.make(findViewById(R.id.satirEkleBtn), "Dönemler alınamadı", Snackbar.LENGTH_LONG).show()
                    }

                }, Response.ErrorListener {
                    pDialog.hide()
                    Snackbar.make(findViewById(R.id.satirEkleBtn), "Dönemler alınamadı", Snackbar.LENGTH_LONG).show()
                }) {
            // Volley form-encodes these pairs as the POST body. "istenilen" chooses which list the
            // endpoint returns.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("istenilen", "donemlerAof")
                params.put("tablo",tablo)
                return params
            }
        }
        requestQueue!!.add(postRequest)


    }
    /**
     * Same pattern as donemleriAl for years filtered by the given sinif and ders. It reads
     * "yillar"/"yil", stores the value in the model's konu, and fills yilSec.
     */
    fun yillariAl(sinif: String, ders: String) {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.setBarColor(Color.parseColor("#A5DC86"))
        pDialog.titleText = "Yıl bilgisi  alınıyor"
        pDialog.setCancelable(true)
        pDialog.show()

        yilSec.clear()
        yilSec = arrayListOf("- Yil secin")
        rootLayout.removeAllViews()

        val postRequest = object : StringRequest(Request.Method.POST, url_testleri_al,
                Response.Listener { response ->
                    Log.d("Json bilgisi Konular: ", response)
                    // Cleared before parsing so the emptiness check reflects only this reply.
                    konularArray!!.clear()
                    try {
                        val jsonObj = JSONObject(response)
                        val dizi = jsonObj.getJSONArray("yillar")
                        if (dizi.length() != 0) {
                            for (i in 0 until dizi.length()) {
                                val pModel = testModel()
                                try {
                                    val obj = dizi.getJSONObject(i)
                                    pModel.konu = obj.getString("yil")
                                } catch (e: JSONException) {
                                    Log.e("json parse hatası", e.localizedMessage)
                                    continue
                                }
                                konularArray!!.add(pModel)
                                yilSec.add(pModel.konu!!)
                            }}
                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }
                    pDialog.hide()

                    if (konularArray!!.size == 0) {
                        Snackbar.make(findViewById(R.id.satirEkleBtn), "Yillar alınamadı", Snackbar.LENGTH_LONG).show()
                    }

                }, Response.ErrorListener {
                    pDialog.hide()
                    Snackbar.make(findViewById(R.id.satirEkleBtn), "Yillar alınamadı", Snackbar.LENGTH_LONG).show()
                }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("sinif",sinif)
                params.put("ders",ders)
                params.put("istenilen", "yillarAof")
                params.put("tablo",tablo)
                return params
            }
        }
        requestQueue!!.add(postRequest)



    }
    /**
     * Fetches the courses for one period into derslerArray and dersSec. The caller builds the
     * spinner adapter on the dersSec list this method creates.
     */
    fun dersleriAl(sinif: String) {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.setBarColor(Color.parseColor("#A5DC86"))
        pDialog.titleText = "Eğitim durumu verileri  alınıyor"
        pDialog.setCancelable(true)
        pDialog.show()

        dersSec.clear()
        dersSec = arrayListOf("- Eğitim durumunuzu secin")
        rootLayout.removeAllViews()

        val postRequest = object : StringRequest(Request.Method.POST, url_testleri_al,
                Response.Listener { response ->
                    Log.d("Json bilgisi dersler: ", response)
                    derslerArray!!.clear()

                    try {
                        val jsonObj = JSONObject(response)
                        // Entries come from the "derslerAof" array. Each entry without a "ders"
                        // string is logged and skipped.
                        val dizi = jsonObj.getJSONArray("derslerAof")
                        if (dizi.length() != 0) {
                            for (i in 0 until dizi.length()) {
                                val pModel = testModel()
                                try {
                                    val obj = dizi.getJSONObject(i)
                                    pModel.ders = obj.getString("ders")
                                } catch (e: JSONException) {
                                    Log.e("json parse hatası", e.localizedMessage)
                                    continue
                                }
                                derslerArray!!.add(pModel)
                                dersSec.add(pModel.ders!!)
                            }}
                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }
                    pDialog.hide()

                    if (derslerArray!!.size == 0) {
                        Snackbar.make(findViewById(R.id.satirEkleBtn), "Dersler alinamadı", Snackbar.LENGTH_LONG).show()
                    }

                }, Response.ErrorListener {
                    pDialog.hide()
                    Snackbar.make(findViewById(R.id.satirEkleBtn), "Dersler alinamadı", Snackbar.LENGTH_LONG).show()
                }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("sinif",sinif)
                params.put("istenilen", "dersAof")
                params.put("tablo",tablo)
                return params
            }
        }
        requestQueue!!.add(postRequest)
    }
    /**
     * Posts a fixed "ekle" request. It shows "Satir Eklendi" only when the reply's "durum" equals
     * "eklendi", and any other value gets "EKLENMEDİ". A reply without "durum" only prints a stack
     * trace, and network errors are ignored.
     */
    fun satirEkle () {
        val postRequest = object : StringRequest(Request.Method.POST, url_testleri_al,
                Response.Listener { response ->
                    Log.d("Json bilgisi testler: ", response)
                    try {
                        val jsonObj = JSONObject(response)
                        val dbResponse = jsonObj.getString("durum")

                        if (dbResponse == "eklendi"){
                        Snackbar.make(findViewById(R.id.satirEkleBtn), "Satir Eklendi", Snackbar.LENGTH_LONG).show()
                        } else {
                            Snackbar.make(findViewById(R.id.satirEkleBtn), "EKLENMEDİ", Snackbar.LENGTH_LONG).show()
                        }

                        }catch (e: JSONException) {
                            e.printStackTrace()}
                },
                Response.ErrorListener { }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("istenilen", "ekle")
                params.put("sinif", "1")

                return params
            }
        }
        requestQueue!!.add(postRequest)
    }
    /**
     * Fetches tests for the current period and course, rebuilds modelList, and inflates one row
     * per test. Each row's button label comes from aciklama.
     */
    fun testleriAl () {
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.setBarColor(Color.parseColor("#A5DC86"))
        pDialog.titleText = "Sınavlar  alınıyor"
        pDialog.setCancelable(true)
        pDialog.show()

        // Old rows are removed while the reload runs and again when a reply arrives, so the rows
        // shown are those of the last reply, each indexing into the modelList it was built from.
        rootLayout.removeAllViews()

        val postRequest = object : StringRequest(Request.Method.POST, url_testleri_al,
                Response.Listener { response ->
                    Log.d("Json bilgisi testler: ", response)
                    // Both are cleared on arrival so a reply never adds to rows or models left
                    // from an earlier reply.
                    modelList!!.clear()
                    rootLayout.removeAllViews()

                    try {
                        val jsonObj = JSONObject(response)
                        // A test needs all five strings. If any one is missing, the whole entry is
                        // skipped, so modelList can be shorter than the JSON array.
                        val dizi = jsonObj.getJSONArray("testlerKpss")
                        if (dizi.length() != 0) {
                            for (i in 0 until dizi.length()) {
                                val pModel = testModel()
                                try {
                                    val obj = dizi.getJSONObject(i)
                                    pModel.sinif= obj.getString("yariyil")
                                    pModel.ders = obj.getString("ders")
                                    pModel.aciklama = obj.getString("aciklama")
                                    pModel.cevaplar = obj.getString("cevaplar")
                                    pModel.testNo = obj.getString("test")

                                } catch (e: JSONException) {
                                    Log.e("json parse hatası", e.localizedMessage)
                                    continue
                                }
                                modelList!!.add(pModel)
                            }}
                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }
                    pDialog.hide()

                    // An empty list here covers no matching tests, a missing array and a fully
                    // malformed reply.
                    if (modelList!!.size == 0) {
                        Snackbar.make(findViewById(R.id.satirEkleBtn), "Test bulunamadı", Snackbar.LENGTH_LONG).show()
                    } else {

                        for (i in 0 until modelList!!.size) {

                            // Inflated with no parent, then added to rootLayout, in the same order
                            // as modelList.
                            val view = LayoutInflater.from(this@getTest).inflate(R.layout.test_satir, null)
                            rootLayout.addView(view)
                            view.findViewById<Button>(R.id.gonderBtn).setText(modelList!![i].aciklama)

                            // The lambda captures i. On click it reads modelList[i], which is
                            // valid while modelList still holds this reply, because a new reply
                            // clears the rows and the list together.
                            view.findViewById<Button>(R.id.gonderBtn).setOnClickListener {
                                cevaplar = modelList!![i].cevaplar.toString()
                                secilenTest = modelList!![i].testNo.toString()
                                testGonder(secilenTest, cevaplar)
                            }
                        }
                    }

                }, Response.ErrorListener {
                    pDialog.hide()
                    Snackbar.make(findViewById(R.id.satirEkleBtn), "Test bulunamadı", Snackbar.LENGTH_LONG).show()
                }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("sinif", secilenSinif)
                params.put("ders", secilenDers)
                params.put("istenilen", "testlerKpss")
                params.put("tablo",tablo)
                return params
            }
        }
        requestQueue!!.add(postRequest)
    }
    /**
     * Joins the current period, course and test number with slashes, e.g. "2", "Matematik" and "5"
     * give "2/Matematik/5". It sends this with the answer string and tablo to SoruBankasi.
     */
    fun testGonder(secilenTest: String, cevaplar: String) {
        val test =secilenSinif+"/"+secilenDers+"/"+secilenTest
        val myIntent = Intent(baseContext, SoruBankasi::class.java)
        myIntent.putExtra("test",test)
        myIntent.putExtra("cevap",cevaplar)
        myIntent.putExtra("klasor",tablo)

        startActivity(myIntent)
    }
    /**
     * Only "fulScreen" and "ustRengiDegistir" do anything, and any other value is ignored.
     * statusBarColor needs API 21, so the SDK check guards it.
     */
    @SuppressLint("NewApi")
    private fun sayfaAyarlari(deger: String) {
        when (deger) {
            "fulScreen" -> window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
            "ustRengiDegistir" -> {
                // Translucent status must be cleared and system-bar drawing enabled for the status
                // bar color to show.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = ContextCompat.getColor(this, R.color.ustBarBg)
                }
            }
        }
    }
    /**
     * Reports false when there is no active network. Otherwise it reports that network's
     * isConnected.
     */
    private fun internetIsConnected(): Boolean {
        var result = false
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo != null) {
            result = cm.activeNetworkInfo.isConnected
        }
        return result
    }
    /**
     * Shows a long snackbar on the getTestEkrani view with the yanlisBg color as its background.
     */
    private fun toastSnacBar(mesaj: String) {

        val snackbar = Snackbar.make(findViewById(R.id.getTestEkrani), mesaj, Snackbar.LENGTH_LONG)
        // Changing background color
        snackbar.view.setBackgroundColor(resources.getColor(R.color.yanlisBg))

        snackbar.show()
    }
}
