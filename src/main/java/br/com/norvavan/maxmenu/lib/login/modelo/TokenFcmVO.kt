/*
 * Holds a user code paired with a token and an id, with Gson JSON names fixed by @SerializedName.
 * It parcels the three values in a fixed order: the int, then token, then id.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@Suppress("SpellCheckingInspection")
data class TokenFcmVO(
    @SerializedName("codigoUsuario") var codigoUsuario: Int = 0,
    @SerializedName("token") var token: String = "",
    @SerializedName("id") var id: String = ""
) : Parcelable {

    /**
     * readString() is nullable in Kotlin, so !! asserts non-null to match the properties and
     * throws NullPointerException on a null entry.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(codigoUsuario)
        parcel.writeString(token)
        parcel.writeString(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TokenFcmVO> {
        override fun createFromParcel(parcel: Parcel): TokenFcmVO {
            return TokenFcmVO(parcel)
        }

        override fun newArray(size: Int): Array<TokenFcmVO?> {
            return arrayOfNulls(size)
        }
    }
}
