/*
 * Carries a client's two optional integer codes and a name across Android Parcels. Fields are
 * written in a fixed order, and createFromParcel reads them back in that same order.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

data class ClienteVO(var codigo: Int? = null, var codigoMaxima: Int? = null, var nome: String? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // A nullable Int is written as a presence flag, followed by the value only when present.
        // For example, codigo 5 gives the ints 1 and 5, while null gives only 0.
        if (codigo != null) {
            writeInt(1)
            writeInt(codigo!!)
        } else {
            writeInt(0)
        }

        if (codigoMaxima != null) {
            writeInt(1)
            writeInt(codigoMaxima!!)
        } else {
            writeInt(0)
        }

        writeString(nome)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClienteVO> = object : Parcelable.Creator<ClienteVO> {
            // Kotlin evaluates arguments left to right, so each flag is read before its value and
            // the name is read last.
            override fun createFromParcel(source: Parcel): ClienteVO = ClienteVO(if (source.readInt() != 0) source.readInt() else null, if (source.readInt() != 0) source.readInt() else null, source.readString())

            override fun newArray(size: Int): Array<ClienteVO?> = arrayOfNulls(size)
        }
    }
}
