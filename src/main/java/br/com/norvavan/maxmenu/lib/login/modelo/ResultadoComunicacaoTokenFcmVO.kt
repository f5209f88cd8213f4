/*
 * Carries a success flag and optional error messages through a Parcel, as an Int flag followed by
 * a string array.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

class ResultadoComunicacaoTokenFcmVO(var success: Boolean = false, var errors: Array<String>? = emptyArray()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(if (success) 1 else 0)
        // errors may be null here; Parcel records a null array, so createStringArray returns null
        // on the way back.
        writeStringArray(errors)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultadoComunicacaoTokenFcmVO> = object : Parcelable.Creator<ResultadoComunicacaoTokenFcmVO> {
            override fun createFromParcel(source: Parcel): ResultadoComunicacaoTokenFcmVO = ResultadoComunicacaoTokenFcmVO(source.readInt() != 0, source.createStringArray())

            override fun newArray(size: Int): Array<ResultadoComunicacaoTokenFcmVO?> = arrayOfNulls(size)
        }
    }
}
