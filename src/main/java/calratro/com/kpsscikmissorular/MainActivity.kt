package calratro.com.kpsscikmissorular

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView

import calratro.com.getTest.getTest
import calratro.com.getTest.sweetAlert

class MainActivity : AppCompatActivity() {
    var sweet = sweetAlert(this)
    val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
    private var zamanlayici: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        animasyonlar(1)
        registerReceiver(broadCastInternet,filter)
        sayfaAyarlari("ustRengiDegistir")
        tiklanmaSayisiFnk()
    }

    private fun animasyonlar(secim : Int){
        if (secim == 1) { //splash animasyonu
            val logo = AnimationUtils.loadAnimation(this,R.anim.get_logo) //splash animasyonu
            findViewById<ImageView>(R.id.logo).animation = logo
        }
    } //end animasyonlar

    /**
     * Resets the "t", "b1" and "b2" counters to 0 on every launch of this screen.
     */
    private fun tiklanmaSayisiFnk() {
        val shared = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        shared.edit().putInt("t",0).apply()
        shared.edit().putInt("b1",0).apply()
        shared.edit().putInt("b2",0).apply()
    }


    /**
     * finish() removes the splash from the back stack so Back does not return to it.
     */
    private fun sayfayaGit(gidilecekSayfa : Class<*> ){
        startActivity(Intent(applicationContext,gidilecekSayfa))
        finish()
    }

    /**
     * CONNECTIVITY_CHANGE is a sticky broadcast, so registering delivers the current state at once
     * and the splash moves on immediately when already online.
     */
    private val broadCastInternet : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each connected broadcast restarts the one timer, so the test page opens once, only
            // after a connected state arrives.
            if(internetIsConnected()){ git() }
            else{toastSnacBar("Lütfen bir internet ağına bağlanın")}
        }
    }

    private fun internetIsConnected(): Boolean { //internet kontrolü
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo means no network at all, which counts as offline.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnected()
    }
    /**
     * NewApi is suppressed because statusBarColor is set only inside the Lollipop check.
     */
    @SuppressLint("NewApi")
    private fun sayfaAyarlari(secim : String) {
        when(secim){
            "ustRengiDegistir"   ->{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //USTBAR RENGI LOLİPOP SÜRÜMDEN SONRA ÇALIŞSIN
                    // -------------üst kısımdaki bar rengi----------------
                    // statusBarColor only takes effect once the translucent flag is cleared and
                    // the window draws the system bar background.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) // clear FLAG_TRANSLUCENT_STATUS flag:
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                    window.statusBarColor = ContextCompat.getColor(this,R.color.ustBarBg) //üst bar rengi
                }
            }
            "fulScreen" ->{window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)} //bu tam ekran yapmak için bunu yazınca üst barı gizliyor
        }
    } //end sayfaAyarları

    private fun git() {
        // kısa bir beklemeden sonra test sayfasına geç
        zamanlayici?.cancel()
        zamanlayici = object : CountDownTimer(2750,1000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                sayfayaGit(getTest::class.java)
            }
        }.start()
    }

    override fun onRestart() {
        registerReceiver(broadCastInternet,filter)
        super.onRestart()
    }

    // Pairs with the registerReceiver of onCreate or onRestart; the sticky broadcast on
    // re-registering starts the timer again.
    override fun onStop() {
        super.onStop()
        unregisterReceiver(broadCastInternet)
        zamanlayici?.cancel()
    }

    private fun toastSnacBar(mesaj:String) {
        val sb = Snackbar.make(findViewById<ConstraintLayout>(R.id.rootAnasayfa),mesaj, Snackbar.LENGTH_LONG)
        val sbView = sb.view
        sbView.setBackgroundColor(this.resources.getColor(R.color.ustBarBg))
        sb.show()
    }
}
