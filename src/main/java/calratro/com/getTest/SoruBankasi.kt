/*
 * Runs an online multiple-choice test screen. The answer key arrives as an intent extra with one
 * letter per question, so the key's length sets the question count. Each question is an image
 * fetched by its number, and taps on options a–e fill tiklananCevaplar, which soruYukle, the
 * counting helpers and the result form all compare with the lowercased key. A connectivity
 * receiver sets internetDurum and loads the current question, and navigation, answering and row
 * taps are refused while it is 0. Finishing sets testBitti, builds the result form once and
 * repaints the question in result colours, while delayed timers start a version check, a daily
 * notice and the ads.
 */
package calratro.com.getTest

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso

import calratro.com.kpsscikmissorular.R

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_soru_bankasi.*
import kotlinx.android.synthetic.main.satir_cevap_formu.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps all test state in fields shared by the click listeners, timers, network callbacks and the
 * connectivity receiver, so each of them reads and changes the same values.
 */
class SoruBankasi : AppCompatActivity() {

    /**
     * Current question number, counted from 1; the answer for question n lives at
     * tiklananCevaplar[n - 1].
     */
    var soru = 1
    /**
     * Set to 1 or 0 only by broadCastInternet. It starts at 0, so on newer devices navigation and
     * answering are refused until the receiver has run once.
     */
    var internetDurum = 0
    /**
     * Replaced in firsCreate by the key length, so 15 only holds until then.
     */
    var toplamSoruSayisi = 15
    /**
     * Spinner items: "Git" at position 0, then one entry per question number, so position k stands
     * for question k.
     */
    var soruyaGitArray = arrayListOf<String>("Git")
    /**
     * One entry per question, where "" means unanswered and otherwise holds the lowercase letter
     * that was tapped.
     */
    var tiklananCevaplar = arrayListOf<String>()
    var dogruCevap = ""
    var sinif = 5
    var link = ""
    private var bolumSecArray: ArrayList<testModel>? = null
    /**
     * One answer letter per question, in any case; every comparison lowercases it first. For
     * example "ABCDA" gives 5 questions, and the answer to question 3 is "c".
     */
    var cevapAnahtari = ""
    /**
     * Becomes 1 once the user confirms the finish dialog. From then on options are disabled and
     * soruYukle shows the results.
     */
    var testBitti = 0
    /**
     * Written as a side effect of getEmptyQuestion and shown on the result form.
     */
    var bos = 0
    var dogru = 0
    var yanlis = 0
    var puan = 0.00
    /**
     * Set to 1 by the version check so that the daily notice is skipped.
     */
    var guncellemeVarmi = 0
    var zaman: Calendar = Calendar.getInstance()
    /**
     * Day of month, taken once when the activity is built; the daily notice compares it with the
     * stored "b2" value.
     */
    var gun = zaman.get(Calendar.DAY_OF_MONTH)
    var ayarlarSahred: SharedPreferences? = null
    /**
     * Guards formDoldurFnk so that result rows are added to rootLayout only once.
     */
    var formDoldur = 0
    /**
     * Interstitial interval: an ad is shown when the stored counter is a multiple of it. It is
     * "10" until the server reply replaces it.
     */
    var reklamGosterimSayisi = ""
    /**
     * Lets the first soruYukle call skip the interstitial check; every later call runs it.
     */
    var ilkSoruDaReklamYukleme = 0
    private lateinit var mInterstitialAd: InterstitialAd
    var sweet: sweetAlert = sweetAlert(this)
    private var requestQueue: RequestQueue? = null
    /** The notice timers, cancelled in onDestroy so that nothing shows on a closed screen. */
    private val zamanlayicilar = ArrayList<CountDownTimer>()

    /**
     * Inflates the layout before firsCreate, because everything after it reaches views through
     * synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soru_bankasi)
        firsCreate()
    }

    /**
     * Reads the intent, sizes the question arrays, wires the listeners and registers the receiver,
     * then hands off to secondCreate for the ads. The two timers give a 1 s delay before the
     * version check and a 3.5 s delay before the daily notice.
     */
    private fun firsCreate() {
        zamanlayicilar += object : CountDownTimer(1000, 1000) {
            override fun onFinish() {
                surumKotrol()
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }.start()

        // Fires 2.5 s after the version check is sent, so the notice is held back only if the
        // version reply has set guncellemeVarmi by then.
        zamanlayicilar += object : CountDownTimer(3500, 1000) {
            override fun onFinish() {
                // gunluk bildirim.
                val preferen = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val sonBildirimGunu = preferen.getInt("b2", 0)
                // Stores and compares only the day of month, so a second launch on the same day
                // shows no notice.
                if (gun != sonBildirimGunu) {
                    if (guncellemeVarmi == 0) {
                        bildirimVer()
                        preferen.edit().putInt("b2", gun).apply()
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }.start()

        val test = intent.getStringExtra("test")
        val cevap = intent.getStringExtra("cevap")//cevap anahtarı
        var klasor = intent.getStringExtra("klasor")
        // Question images are fetched as link followed by the number and ".jpg"; for example,
        // question 7 loads link + "7.jpg".
        link = "http://quizhost.example/xml/KPSS/" + test + "/"
        cevapAnahtari = cevap
        // The question count comes only from the key. Every loop over tiklananCevaplar and every
        // key substring depends on the two having the same length.
        toplamSoruSayisi = cevapAnahtari.length
        bolumSecArray = ArrayList()
        requestQueue = VoleyRequest.getInstance(this).requestQueue
        reklamGosterimSayisi = "10"

        aofReklamTiklanmaSayisiAl()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        sayfaNoTw.text = "Soru: $soru"
        // Both fills must run after toplamSoruSayisi is set above, or the spinner and the answer
        // list would be sized for 15.
        soruyaGitArrayDoldur()
        tiklananCevaplarDoldur()


        // sınıf düzyine göre öğelerin ayarı.
        when (sinif) {
            // Only the value 3 changes the layout: it hides options d and e.
            3 -> {
                d.visibility = View.GONE
                e.visibility = View.GONE
            }
        }
        sayfaAyarlari("ustRengiDegistir")
        val soruyaGidAdpter = ArrayAdapter<String>(this, R.layout.soruya_git_lisit_item, soruyaGitArray)
        SpnSoruyaGit.adapter = soruyaGidAdpter


        if (SpnSoruyaGit != null) {
            SpnSoruyaGit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Resetting to position 0 below fires this listener again, and this check
                    // turns that second call into a no-op.
                    if (SpnSoruyaGit.selectedItem != "Git") {
                        if (internetDurum == 1) {
                            // ArrayAdapter uses the position as the item id. Because "Git" sits at
                            // 0, position 4 loads question 4.
                            soru = SpnSoruyaGit.selectedItemId.toInt()
                            soruYukle(soru)
                            SpnSoruyaGit.setSelection(0)

                        } else {
                            sweet.normal("Lütfen bir internet ağına bağlanın")
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }

        }
        // Question 1 has no previous question; soruYukle shows this button again from question 2
        // onward.
        solBtn.visibility = View.INVISIBLE
        sagBtn.setOnClickListener {
            // On versions above M the receiver's flag is trusted. Older versions ask
            // ConnectivityManager directly on each tap.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (internetDurum == 1) {
                    // No upper bound is checked here; soruYukle hides this button on the last
                    // question.
                    soru++
                    soruYukle(soru)
                } else {
                    sweet.normal("Lütfen bir internet ağına bağlanın")
                }
            } else {
                if (internetIsConnected()) {
                    soru++
                    soruYukle(soru)
                } else {
                    sweet.normal("Lütfen bir internet ağına bağlanın")
                }
            }

        }
        solBtn.setOnClickListener {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (internetDurum == 1) {
                    // No lower bound is checked here; soruYukle hides this button on question 1.
                    soru--
                    soruYukle(soru)
                } else {
                    sweet.normal("Lütfen bir internet ağına bağlanın")
                }
            } else {
                if (internetIsConnected()) {
                    soru--
                    soruYukle(soru)
                } else {
                    sweet.normal("Lütfen bir internet ağına bağlanın")
                }
            }


        }
        //testi bitir işlemi
        btnTestiBitir.setOnClickListener {
            // After finishing, this button only shows the result panel again; formDoldurFnk is not
            // rerun.
            if (testBitti == 1) {
                layoutIstatistik.visibility = View.VISIBLE
            } else {
                testiBitirFnk()
            }
        }
        btnPaylas.setOnClickListener {
            val paylas = Intent()
            paylas.action = Intent.ACTION_SEND
            paylas.putExtra(Intent.EXTRA_TEXT, "KPSS Çıkmış Sorular uygulamasına aşağıdaki linkten ulaşabilir ve uygulmayı telefonunuza yukleyebilirsiniz.\nÖrnek Stüdyo\n\n https://play.google.com/store/apps/details?id=com.example.kpsscikmissorular")
            paylas.type = "text/plain"
            startActivity(paylas)
        }

        // Nothing else in creation calls soruYukle, so the first question image is loaded by this
        // receiver when it reports a connection.
        registerReceiver(broadCastInternet, filter)
        secondCreate()
    }

    /**
     * Waits 200 ms before initialising the banner and the interstitial, which gecisReklamGoster
     * later needs in mInterstitialAd.
     */
    private fun secondCreate() {
        object : CountDownTimer(200, 1000) {
            override fun onFinish() {
                bannerEkle()
                gecisReklamEkle()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()


    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then counts as
     * newer.
     */
    internal fun getVersionCode(): Int {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return 0
    }

    /**
     * Sent tagged with this activity so that onDestroy can cancel it; the reply is handled by
     * surumKotrolYaniti and errors are ignored.
     */
    private fun surumKotrol() {
        val jsonRequest = JsonObjectRequest(
                Request.Method.GET,
                "http://www.quizhost.example/xml/javaJsonBildirimler/KPSSSurumKontrol.json",
                null,
                surumKotrolYaniti(),
                hatayiYoksay)
        jsonRequest.setTag(this)
        VoleyRequest.getInstance(this).addToRequestQueue(jsonRequest)

    }

    /**
     * Expects {"main": {"goster", "baslik", "buton", "aciklama"}} and shows a dialog only when
     * goster is 1. Its single button uses the server's text and only dismisses.
     */
    private fun bildirimVer() {
        val jsonRequest = JsonObjectRequest(
                Request.Method.GET,
                "http://www.quizhost.example/xml/javaJsonBildirimler/KPSSBildirim.json",
                null,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject?) {
                        val jsonObject = response?.getJSONObject("main")
                        val goster = jsonObject!!.getInt("goster")
                        val jsonObjectBaslik = jsonObject.getString("baslik")
                        val jsonObjectButton = jsonObject.getString("buton")
                        val jsonObjectAciklama = jsonObject.getString("aciklama")
                        if (goster == 1) {
                            val aler = android.app.AlertDialog.Builder(this@SoruBankasi)
                            aler.setTitle(jsonObjectBaslik).setMessage(jsonObjectAciklama)
                                    .setIcon(R.mipmap.ic_launcher)
                            aler.setPositiveButton(jsonObjectButton, bildirimKapat)
                            aler.create().show()
                        }
                    }

                },
                hatayiYoksay)
        jsonRequest.setTag(this)
        VoleyRequest.getInstance(this).addToRequestQueue(jsonRequest)


    }

    /**
     * Reads {"main": {"surum", "baslik", "aciklama"}}. A surum above this build's versionCode means
     * an update is out: guncellemeVarmi holds back the daily notice and the user is told.
     */
    private fun surumKotrolYaniti() = Response.Listener<JSONObject> { response ->
        val jsonObject = response.getJSONObject("main")
        if (jsonObject.getInt("surum") > getVersionCode()) {
            guncellemeVarmi = 1
            sweet.uyari(jsonObject.getString("baslik"), jsonObject.getString("aciklama"))
        }
    }

    private val bildirimKapat = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    /** The version, notice and ad-interval requests keep their defaults when they fail. */
    private val hatayiYoksay = Response.ErrorListener { }

    private val testiBitirIptal = SweetAlertDialog.OnSweetClickListener { sDialog -> sDialog.dismissWithAnimation() }

    private val url_testleri_al = "http://quizhost.example/conn/al.php"

    private fun aofReklamTiklanmaSayisiAl2() {
        val stringRequest = object : StringRequest(Request.Method.POST, url_testleri_al, Response.Listener { response ->

            Log.d("Json bilgisi sınıflar: ", response)
            try {
                val jsonObject = JSONObject(response)
                val array = jsonObject.getJSONArray("tiklanmaSayisi")
                if (array.length() != 0) {
                    for (i in 0 until array.length()) {
                        val modal = testModel()
                        try {
                            val json = array.getJSONObject(i)

                            modal.reklamTiklanmaSayisi = json.getString("aofReklamTiklanmaSayisi")


                        } catch (e: JSONException) {
                            Log.e("json parse hatası", e.localizedMessage)
                        }
                        bolumSecArray!!.add(modal)

                    }
                    reklamGosterimSayisi = bolumSecArray!![0].reklamTiklanmaSayisi.toString()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, hatayiYoksay) {
            //parametreleritanimlama
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val parametreler = HashMap<String, String>()
                parametreler.put("istenilen", "aofReklamTiklanmaSayisi")
                return parametreler
            }
        }
        requestQueue!!.add(stringRequest)


    }

    /**
     * Asks the server for the ad interval and copies the first array element's
     * kpssReklamTiklanmaSayisi into reklamGosterimSayisi. An empty array, a parse error or a
     * failed request leaves the "10" default in place.
     */
    private fun aofReklamTiklanmaSayisiAl() {
        val stringRequest = object : StringRequest(Request.Method.POST, url_testleri_al, Response.Listener { response ->

            Log.d("Json bilgisi sınıflar: ", response)
            try {
                val jsonObject = JSONObject(response)
                val array = jsonObject.getJSONArray("tiklanmaSayisi")
                if (array.length() != 0) {

                    val modal = testModel()
                    try {
                        val json = array.getJSONObject(0)

                        modal.reklamTiklanmaSayisi = json.getString("kpssReklamTiklanmaSayisi")
                        reklamGosterimSayisi = modal.reklamTiklanmaSayisi.toString()


                    } catch (e: JSONException) {
                        Log.e("json parse hatası", e.localizedMessage)
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, hatayiYoksay) {
            //parametreleritanimlama
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val parametreler = HashMap<String, String>()
                parametreler.put("istenilen", "aofReklamTiklanmaSayisi")
                return parametreler
            }
        }
        requestQueue!!.add(stringRequest)


    }

    /**
     * Reads the persisted counter "t" (8 when absent), shows a loaded interstitial after 1.5 s
     * when the counter divides evenly by the interval, then stores the counter plus one. With the
     * default interval of 10 on a fresh install, the checks see 8, 9 and then 10, so the third
     * check shows the ad.
     */
    private fun gecisReklamGoster() {
        // geçiş reklamı gösterme
        val shared = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        var gecisSayaci = shared.getInt("t", 8)
        val mod = gecisSayaci.rem(reklamGosterimSayisi.toInt())
        if (mInterstitialAd.isLoaded && mod == 0) {
            object : CountDownTimer(1500, 1000) {
                override fun onFinish() {
                    mInterstitialAd.show()

                }

                override fun onTick(millisUntilFinished: Long) {

                }

            }.start()
        }
        val editor = shared.edit()
        // The counter advances on every call, whether or not an ad was loaded or shown.
        gecisSayaci++
        editor.putInt("t", gecisSayaci).apply()
    }

    /**
     * Loads one interstitial and loads a new one each time the shown ad is closed, so a later
     * check finds it ready again.
     */
    private fun gecisReklamEkle() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        val reklamIstegi = AdRequest.Builder().build()
        mInterstitialAd.loadAd(reklamIstegi)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(reklamIstegi)
            }
        }


    }

    private fun bannerEkle() {
        MobileAds.initialize(this, getString(R.string.uygulamaKimgili))
        val adIstegi2 = AdRequest.Builder().build()
        reklamAlaniSoruBankasi.loadAd(adIstegi2)
    }

    /**
     * Works out the score and builds one coloured row per question. Every wrong answer takes away
     * a quarter of a correct one: with 20 questions, 12 correct and 6 wrong, net = 12 − 1.5 = 10.5
     * and puan = 5 × 10.5 = 52.5. A negative result is shown as 0.
     */
    private fun formDoldurFnk() {
        if (formDoldur == 0) {
            // Relies on getEmptyQuestion having already refreshed bos; testiBitirFnk calls it
            // before this runs.
            val yanlisDusumu = getYanlisCevapSayisi() / 4

            val net = (getDogruCevapSayisi() - yanlisDusumu)
            puan = (100.00 / toplamSoruSayisi) * net
            btnNetSayisi.text = net.toString()
            btnDogruSayisi.text = getDogruCevapSayisi().toInt().toString()
            btnYanlisSayisi.text = getYanlisCevapSayisi().toInt().toString()
            btnBosSoruSayisi.text = bos.toString()
            if (puan < 0) {
                puan = 0.00
            }
            btnPuan.text = DecimalFormat("##.##").format(puan)
            // Each row marks its question as correct (the picked option shaded as correct), wrong
            // (picked option marked wrong and the key's option marked correct) or empty (plain row
            // colour, no option marked).
            for (index in 0 until toplamSoruSayisi) {
                val view = LayoutInflater.from(this).inflate(R.layout.satir_cevap_formu, null, false)
                rootLayout.addView(view)

                view.twSoruNo.text = (index + 1).toString() + "-"

                if (tiklananCevaplar[index] == cevapAnahtari.toLowerCase().substring(index, index + 1)) {
                    view.btnSoruyaGit.setBackgroundColor(resources.getColor(R.color.dogruBg))
                    when (tiklananCevaplar[index]) {
                        "a" -> {
                            view.a.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                            view.a.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "b" -> {
                            view.b.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                            view.b.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "c" -> {
                            view.c.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                            view.c.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "d" -> {
                            view.d.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                            view.d.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "e" -> {
                            view.e.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                            view.e.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                    }

                } else {
                    view.btnSoruyaGit.setBackgroundColor(resources.getColor(R.color.yanlisBg2))
                    when (tiklananCevaplar[index]) {
                        "a" -> {
                            view.a.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_yanlis)
                            view.a.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "b" -> {
                            view.b.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_yanlis)
                            view.b.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "c" -> {
                            view.c.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_yanlis)
                            view.c.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "d" -> {
                            view.d.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_yanlis)
                            view.d.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                        "e" -> {
                            view.e.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_yanlis)
                            view.e.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                    }

                    if (tiklananCevaplar[index] != "") {
                        when (cevapAnahtari.toLowerCase().substring(index, index + 1)) {
                            "a" -> {
                                view.a.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                                view.a.setTextColor(Color.parseColor("#FFFFFF"))
                            }
                            "b" -> {
                                view.b.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                                view.b.setTextColor(Color.parseColor("#FFFFFF"))
                            }
                            "c" -> {
                                view.c.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                                view.c.setTextColor(Color.parseColor("#FFFFFF"))
                            }
                            "d" -> {
                                view.d.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                                view.d.setTextColor(Color.parseColor("#FFFFFF"))
                            }
                            "e" -> {
                                view.e.background = ContextCompat.getDrawable(this, R.drawable.shape_oval_dogru)
                                view.e.setTextColor(Color.parseColor("#FFFFFF"))
                            }
                        }
                    } else {
                        view.btnSoruyaGit.setBackgroundColor(resources.getColor( R.color.btnBos))
                    }
                }
                // Questions 1, 3, 5 and so on, zero-based even indexes, get the alternate row
                // background.
                if (index % 2 == 0) {
                    view.dddd.background = ContextCompat.getDrawable(this, R.color.formBg)
                }
                view.satirLoyout.setOnClickListener {
                    if (internetDurum == 1) {
                        // index is zero-based while questions are numbered from 1.
                        soruYukle(index + 1)
                        layoutIstatistik.visibility = View.GONE
                    } else {
                        sweet.normal("Lütfen bir internet ağına bağlanın")
                    }

                }
            }
        }

        formDoldur = 1
    }

    /**
     * Counts questions whose stored letter equals the lowercased key letter. Empty slots never
     * count as correct.
     */
    private fun getDogruCevapSayisi(): Double {
        var sayi = 0.00
        for (index in 0 until toplamSoruSayisi) {
            if (tiklananCevaplar[index] == cevapAnahtari.toLowerCase().substring(index, index + 1) && (tiklananCevaplar[index] != "")) sayi++
        }
        return sayi
    }

    /**
     * Counts answered questions whose letter differs from the key. Unanswered questions are not
     * counted as wrong.
     */
    private fun getYanlisCevapSayisi(): Double {
        var sayi = 0.00
        for (index in 0 until toplamSoruSayisi) {
            if (tiklananCevaplar[index] != cevapAnahtari.toLowerCase().substring(index, index + 1) && (tiklananCevaplar[index] != "")) sayi++
        }
        return sayi
    }

    /**
     * Besides returning the count, it overwrites the bos field, which the result form displays.
     */
    private fun getEmptyQuestion(): Int {
        bos = 0
        for (index in 0 until toplamSoruSayisi) {
            if (tiklananCevaplar[index] == "") bos++
        }
        return bos
    }

    /**
     * The warning text depends on whether empty questions remain. Only the confirm button ends the
     * test; cancelling leaves every answer editable.
     */
    private fun testiBitirFnk() {
        val soruBitir: String
        if (getEmptyQuestion() > 0) {
            soruBitir = "Cevaplamadığınız sorular var. Testi bitirmek istediğinizden emin misiniz?" +
                    "\n\n" +
                    "UYARI: Cevaplarınız kaydedilecek ve değişiklik yapamayacaksınız..!!"
        } else {
            soruBitir = "Bütün soruları cevapladınız. Testi bitirmek ve istatistikleri görmek için 'Testi Bitir' butonuna tıklayınız"
        }
        val sweetAlertDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        sweetAlertDialog.setTitleText(soruBitir)
                .setContentText("").setConfirmText("Testi Bitir")
                .setConfirmClickListener { sDialog ->
                    sDialog.dismissWithAnimation()
                    // The form is built before testBitti is set, and soruYukle runs last so that
                    // the current question is redrawn with result colours and disabled options.
                    formDoldurFnk()
                    layoutIstatistik.visibility = View.VISIBLE
                    testBitti = 1
                    btnTestiBitir.text = "Cevap Formu"
                    soruYukle(soru)
                }.setCancelButton("İPTAL", testiBitirIptal).show()


    }

    private fun sayfaAyarlari(ayar: String) {
        when (ayar) {
            "fulScreen" -> {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            "ustRengiDegistir" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = ContextCompat.getColor(this, R.color.ustRenkSoruBankasi)
                }
            }
        }
    }

    /**
     * Maps the tapped view to its option letter by identity with a–e. Any other view does nothing.
     */
    fun buttonKontrol(v: View) {

        if (v == a) {
            cevaplarClick("a")
        } else if (v == b) {
            cevaplarClick("b")
        } else if (v == c) {
            cevaplarClick("c")
        } else if (v == d) {
            cevaplarClick("d")
        } else if (v == e) {
            cevaplarClick("e")
        }

    }

    /**
     * Saves the letter for the current question, advances after 400 ms (on the last question it
     * reloads the same one to show the choice), and opens the finish dialog as soon as no question
     * is left empty.
     */
    private fun cevaplarClick(tiklanan: String) {
        if (internetDurum == 1) {
            seciliButonlariSıfirla()
            when (tiklanan) {
                "a" -> a.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "b" -> b.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "c" -> c.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "d" -> d.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "e" -> e.setBackgroundColor(resources.getColor(R.color.btnSecili))
            }
            // Overwrites any earlier choice, so the last tap on a question is the one scored.
            tiklananCevaplar.set(soru - 1, tiklanan)//seçtğimiz cevapları kaydetmek için
            object : CountDownTimer(400, 1000) {
                override fun onFinish() {
                    if (soru < toplamSoruSayisi) {
                        soru++
                        soruYukle(soru)
                    } else if (soru == toplamSoruSayisi) {
                        soruYukle(soru)
                    }
                }

                override fun onTick(millisUntilFinished: Long) {

                }

            }.start()
            // Runs right away, before the 400 ms timer moves on, so the dialog can open over the
            // question just answered.
            if (getEmptyQuestion() <= 0) {
                testiBitirFnk()
            }
        } else {
            sweet.normal("Lütfen bir internet ağına bağlanın")
        }
    }

    private fun internetIsConnected2(): Boolean {
        try {
            val command = "ping -c 1 google.com"
            return Runtime.getRuntime().exec(command).waitFor() == 0
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private fun internetIsConnected(): Boolean {
        val conMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = conMgr.activeNetworkInfo
        return !(netInfo == null || !netInfo.isConnected)

    }

    /**
     * Shows question soruGelen: runs the interstitial check (except on the first call), sets the
     * arrow and option visibility, repaints the options from the stored answer or from the
     * results, loads the image and updates the counter text.
     */
    private fun soruYukle(soruGelen: Int) {
        soru = soruGelen
        if (ilkSoruDaReklamYukleme == 0) {
            ilkSoruDaReklamYukleme = 1
        } else {
            gecisReklamGoster()
        }

        // Question 1 hides the back arrow, the last question hides the forward arrow, and numbers
        // in between show both.
        if (soru == 1) {
            solBtn.visibility = View.INVISIBLE
            sagBtn.visibility = View.VISIBLE
            buttonContainerMain.visibility = View.VISIBLE
        } else if (soru > 0 && soru < toplamSoruSayisi) {
            solBtn.visibility = View.VISIBLE
            sagBtn.visibility = View.VISIBLE
            buttonContainerMain.visibility = View.VISIBLE
        } else if (soru == toplamSoruSayisi) {
            sagBtn.visibility = View.INVISIBLE
            solBtn.visibility = View.VISIBLE

        } else if (soru == toplamSoruSayisi + 1) {
            buttonContainerMain.visibility = View.INVISIBLE
        }

        seciliButonlariSıfirla()
        // A stored answer only repaints its option. Enabling is changed only for unanswered
        // questions, and finishing disables every option.
        if (tiklananCevaplar[soruGelen - 1] != "") {
            when (tiklananCevaplar[soruGelen - 1]) {
                "a" -> a.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "b" -> b.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "c" -> c.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "d" -> d.setBackgroundColor(resources.getColor(R.color.btnSecili))
                "e" -> e.setBackgroundColor(resources.getColor(R.color.btnSecili))
            }
        } else {
            if (testBitti == 0) {
                buttonEnableOrDisable(1)
            } else {
                buttonEnableOrDisable(0)
            }
        }


        if (testBitti == 1) {//soru bankası bitince
            buttonEnableOrDisable(0)
            // Results are coloured after the option backgrounds have been reset. For a wrong
            // answer the key's option is painted correct first, then the picked option is painted
            // wrong.
            if (tiklananCevaplar[soruGelen - 1] != "") {
                // seçilmiş cevap varsa
                if (cevapAnahtari.toLowerCase().substring(soruGelen - 1, soruGelen) != (tiklananCevaplar[soruGelen - 1])) {
                    // seçilen cevap yanlış ise
                    when (cevapAnahtari.toLowerCase().substring(soruGelen - 1, soruGelen)) {
                        "a" -> a.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "b" -> b.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "c" -> c.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "d" -> d.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "e" -> e.setBackgroundColor(resources.getColor(R.color.dogruBg))
                    }
                    when (tiklananCevaplar[soruGelen - 1]) {
                        "a" -> a.setBackgroundColor(resources.getColor(R.color.yanlisBg))
                        "b" -> b.setBackgroundColor(resources.getColor(R.color.yanlisBg))
                        "c" -> c.setBackgroundColor(resources.getColor(R.color.yanlisBg))
                        "d" -> d.setBackgroundColor(resources.getColor(R.color.yanlisBg))
                        "e" -> e.setBackgroundColor(resources.getColor(R.color.yanlisBg))
                    }
                } else {
                    when (tiklananCevaplar[soruGelen - 1]) {
                        "a" -> a.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "b" -> b.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "c" -> c.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "d" -> d.setBackgroundColor(resources.getColor(R.color.dogruBg))
                        "e" -> e.setBackgroundColor(resources.getColor(R.color.dogruBg))
                    }
                }
            } else {
                //seçilmiş cevap yoksa boş kalmış demektir
                when (cevapAnahtari.toLowerCase().substring(soruGelen - 1, soruGelen)) {
                    "a" -> a.setBackgroundColor(resources.getColor( R.color.btnBos))
                    "b" -> b.setBackgroundColor(resources.getColor( R.color.btnBos))
                    "c" -> c.setBackgroundColor(resources.getColor( R.color.btnBos))
                    "d" -> d.setBackgroundColor(resources.getColor( R.color.btnBos))
                    "e" -> e.setBackgroundColor(resources.getColor( R.color.btnBos))
                }
            }
        }

        // sorunun resmini yükleme işlemi
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (internetDurum == 1) {
                Picasso.with(applicationContext).load(link + soruGelen + ".jpg").placeholder(R.drawable.picasso_resim_tutucu_2).into(resim)
            }
        } else {
            if (internetIsConnected()) {
                Glide.with(this).load(link + soruGelen + ".jpg").placeholder(R.drawable.picasso_resim_tutucu_glide).dontAnimate().into(resim)
            }
        }
        sayfaNoTw.text = "Soru: $soruGelen/$toplamSoruSayisi"
    }

    /**
     * 0 disables all five options and 1 enables them; any other value changes nothing.
     */
    private fun buttonEnableOrDisable(enableOrDisable: Int) {
        when (enableOrDisable) {
            0 -> {
                a.isEnabled = false
                b.isEnabled = false
                c.isEnabled = false
                d.isEnabled = false
                e.isEnabled = false
            }
            1 -> {
                a.isEnabled = true
                b.isEnabled = true
                c.isEnabled = true
                d.isEnabled = true
                e.isEnabled = true
            }
        }
    }

    private fun seciliButonlariSıfirla() {
        a.setBackgroundColor(resources.getColor(R.color.btnNormal))
        b.setBackgroundColor(resources.getColor(R.color.btnNormal))
        c.setBackgroundColor(resources.getColor(R.color.btnNormal))
        d.setBackgroundColor(resources.getColor(R.color.btnNormal))
        e.setBackgroundColor(resources.getColor(R.color.btnNormal))
    }

    /**
     * Appends "1".."n" after "Git". For example, with 15 questions the spinner holds 16 items.
     */
    private fun soruyaGitArrayDoldur() {
        for (index in 1..toplamSoruSayisi) {
            soruyaGitArray.add(index.toString())
        }
    }

    /**
     * Gives every question an empty slot, so any index from 0 to n − 1 can be set or read.
     */
    private fun tiklananCevaplarDoldur() {
        for (index in 0 until toplamSoruSayisi) {
            tiklananCevaplar.add("")
        }
    }

    /**
     * Updates internetDurum on each connectivity broadcast. When connected it reloads the current
     * question, which also brings back an image that failed to load while offline.
     */
    private val broadCastInternet = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (internetIsConnected()) {
                internetDurum = 1
                soruYukle(soru)

            } else {
                internetDurum = 0
                sweet.normal("Lütfen bir internet ağına bağlanın")
            }

        }
    }
    val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")


    /**
     * While the result panel is showing, back only hides the panel and keeps the activity open.
     */
    override fun onBackPressed() {
        if (layoutIstatistik.visibility == View.VISIBLE) {
            layoutIstatistik.visibility = View.GONE
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Undoes what creation started: the receiver, the listed timers and the queued requests tagged
     * with this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadCastInternet)
        zamanlayicilar.forEach { it.cancel() }
        requestQueue?.cancelAll(this)
    }

    private fun toastSnacBar(mesaj: String) {
        val snack = Snackbar.make(rootSoruBankasi, mesaj, Snackbar.LENGTH_LONG)
        val snackView = snack.view
        snackView.setBackgroundColor(resources.getColor(R.color.yanlisBg))
        snack.show()
    }

    private fun fragmentEkle() {}
}
