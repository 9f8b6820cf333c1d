/*
 * Wraps SweetAlertDialog with one method per dialog type, each building and immediately showing a
 * new dialog on the stored context. No dialog is kept, so none can be dismissed later through this
 * class. goster picks one of three fixed layouts by an integer code.
 */
package calratro.com.getTest

import android.content.Context

import cn.pedant.SweetAlert.SweetAlertDialog

class sweetAlert(val context: Context) {

    // custom dialog
    fun normal(mesaj:String) {
        val pDialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
        pDialog
                .setTitleText(mesaj)
                .show()
    }
    fun hata(baslik:String,mesaj:String) {
        val pDialog = SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
        pDialog
            .setTitleText(baslik)
            .setContentText(mesaj)
            .show()
    }
    fun sorunYok(baslik:String,mesaj:String){
        val pDialog = SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
        pDialog
            .setTitleText(baslik)
            .setContentText(mesaj)
            .show()
    }
    /**
     * mesaj defaults to empty, so callers can show a warning with only a title.
     */
    fun uyari(baslik:String,mesaj: String = "") {
        val pDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
        pDialog
                .setTitleText(baslik)
            .setContentText(mesaj)
                .show()
    }
    /**
     * Codes other than 1, 2 and 3 show nothing. Code 1 ignores baslik and puts mesaj in the title,
     * and code 2 ignores both arguments.
     */
    fun goster(tip: Int, baslik: String="" , mesaj: String ) {

        when (tip) {
            1 -> {
                SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(mesaj)
                    .show()
            }
            2 -> {
                SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Yes,delete it!")
                    .show()
            }
            3 -> {
                SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(baslik)
                    .setContentText(mesaj)
                    .setConfirmText("EVET")
                    .setConfirmClickListener { sDialog -> sDialog.dismissWithAnimation() }
                    .setCancelButton("İPTAL") { sDialog -> sDialog.dismissWithAnimation() }
                    .show()
            }
        }
    }
}
