/*
 * Plain holder for one test record with nine nullable string fields. The empty constructor leaves
 * every field null, and the other sets all nine.
 */
package calratro.com.getTest

class testModel {

    var ders: String? = null
    var konu: String? = null
    var sinif: String? = null
    var bolum: String? = null
    var reklamTiklanmaSayisi: String? = null
    var testNo: String? = null
    var cevaplar: String? = null
    var aciklama: String? = null
    var kaynak: String? = null
    constructor()

    /**
     * The arguments come in a different order from the field declarations, so callers must follow
     * this signature.
     */
    constructor(konu: String, aciklama: String,  sinif: String, bolum: String, reklamTiklanmaSayisi: String, ders: String, cevaplar: String, testNo: String, kaynak: String) {
        this.ders = ders
        this.konu = konu
        this.sinif = sinif
        this.bolum = bolum
        this.reklamTiklanmaSayisi = reklamTiklanmaSayisi
        this.testNo = testNo
        this.cevaplar = cevaplar
        this.aciklama = aciklama
        this.kaynak = kaynak

    }
}
