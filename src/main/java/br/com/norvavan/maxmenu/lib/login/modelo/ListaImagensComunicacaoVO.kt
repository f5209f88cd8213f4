/*
 * Wraps a list of RotinaVersaoVO with a success flag and error messages for Parcel transfer. It
 * writes a count-prefixed list, then the flag, then the string array.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

class ListaImagensComunicacaoVO(var data: List<RotinaVersaoVO> = arrayListOf(), var success: Boolean = false, var errors: Array<String> = emptyArray()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(data.size)

        for (rotinaVersao in this@ListaImagensComunicacaoVO.data) {
            rotinaVersao.writeToParcel(this, 0)
        }

        // The Boolean is stored as an Int, 1 for true and 0 for false; reading treats any nonzero
        // value as true.
        writeInt(if (success) 1 else 0)
        writeStringArray(errors)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListaImagensComunicacaoVO> = object : Parcelable.Creator<ListaImagensComunicacaoVO> {
            // The count is read first and drives the loop; a count of 0 yields an empty list, and
            // reading goes straight to the flag.
            override fun createFromParcel(source: Parcel): ListaImagensComunicacaoVO = source.readInt().let {
                val arrayList = arrayListOf<RotinaVersaoVO>()
                for (i in 0 until it) {
                    arrayList.add(RotinaVersaoVO.CREATOR.createFromParcel(source))
                }

                ListaImagensComunicacaoVO(arrayList, source.readInt() != 0, source.createStringArray())
            }

            override fun newArray(size: Int): Array<ListaImagensComunicacaoVO?> = arrayOfNulls(size)
        }
    }
}
