/*
 * Carries one routine version entry (name, codes, links, version text, active flag, package name
 * and a Base64 image string) and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back in sequence with no field names.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

data class RotinaVersaoVO(
    var nomeRotina: String?,
    var codigoRotina: Int?,
    var codigoVersao: Int?,
    var linkAcesso: String?,
    var linkDownload: String?,
    var linkAcessoPDV: String?,
    var versao: String?,
    var ativo: Boolean?,
    var packageName: String?,
    var imagemBase64: String?
) : Parcelable {
    // Nullable values are stored as a presence flag (1/0) followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nomeRotina)
        // Copying the mutable property into a local lets the null check smart-cast it to Int,
        // which a var property cannot be.
        val codigoRotina = codigoRotina
        if (codigoRotina != null) {
            parcel.writeInt(1)
            parcel.writeInt(codigoRotina)
        } else {
            parcel.writeInt(0)
        }
        val codigoVersao = codigoVersao
        if (codigoVersao != null) {
            parcel.writeInt(1)
            parcel.writeInt(codigoVersao)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(linkAcesso)
        parcel.writeString(linkDownload)
        parcel.writeString(linkAcessoPDV)
        parcel.writeString(versao)
        val ativo = ativo
        if (ativo != null) {
            parcel.writeInt(1)
            // ativo uses two ints: flag 1, then 1 or 0 for the value. So false writes 1,0, null
            // writes only 0, and the constructor turns the second int back into value != 0.
            parcel.writeInt(if (ativo) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(packageName)
        parcel.writeString(imagemBase64)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<RotinaVersaoVO> {
        override fun createFromParcel(parcel: Parcel): RotinaVersaoVO {
            return RotinaVersaoVO(parcel)
        }

        override fun newArray(size: Int): Array<RotinaVersaoVO?> {
            return arrayOfNulls(size)
        }
    }
}
