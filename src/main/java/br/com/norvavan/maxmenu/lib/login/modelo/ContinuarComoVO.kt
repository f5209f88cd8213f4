/*
 * Pairs a login communication result with a list of NovidadeVO items and moves both through a
 * Parcel. The nested result is written first and the list second, and the Parcel constructor reads
 * them back in that order.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

data class ContinuarComoVO(
        var resultadoComunicacaoVO: ResultadoComunicacaoVO,
        var novidades: List<NovidadeVO>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(resultadoComunicacaoVO, 0)
        writeTypedList(novidades)
    }

    /**
     * Both reads use !!, so a Parcel holding null for either field makes construction throw.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<ResultadoComunicacaoVO>(ResultadoComunicacaoVO::class.java.classLoader)!!,

            source.createTypedArrayList(NovidadeVO.CREATOR)!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContinuarComoVO> = object : Parcelable.Creator<ContinuarComoVO> {
            override fun createFromParcel(source: Parcel): ContinuarComoVO = ContinuarComoVO(source)

            override fun newArray(size: Int): Array<ContinuarComoVO?> = arrayOfNulls(size)
        }
    }
}
