/*
 * Wraps a DadosComunicacaoVO with a success flag and error messages for Parcel transfer. The
 * nested data is written inline first, then the flag and the errors.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

class ResultadoComunicacaoVO(var data: DadosComunicacaoVO = DadosComunicacaoVO(), var success: Boolean = false, var errors: Array<String> = emptyArray()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        data.writeToParcel(this, 0)
        writeInt(if (success) 1 else 0)
        writeStringArray(errors)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultadoComunicacaoVO> = object : Parcelable.Creator<ResultadoComunicacaoVO> {
            // DadosComunicacaoVO.CREATOR must consume exactly the data its writeToParcel produced,
            // or the flag and errors read after it come from the wrong position.
            override fun createFromParcel(source: Parcel): ResultadoComunicacaoVO = ResultadoComunicacaoVO(DadosComunicacaoVO.CREATOR.createFromParcel(source), source.readInt() != 0, source.createStringArray())

            override fun newArray(size: Int): Array<ResultadoComunicacaoVO?> = arrayOfNulls(size)
        }
    }
}
