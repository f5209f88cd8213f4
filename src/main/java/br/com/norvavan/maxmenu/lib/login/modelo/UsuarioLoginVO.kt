/*
 * Holds a login with its current and new password, each defaulting to empty. They are parcelled as
 * three strings in declaration order, and the Parcel constructor reads them back in that same
 * order.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

@Suppress("SpellCheckingInspection")
data class UsuarioLoginVO(
    var login: String = "",
    var password: String = "",
    var newPassword: String = "",
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Any reordering here must be mirrored in the Parcel constructor, since values match by
     * position only.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(login)
        parcel.writeString(password)
        parcel.writeString(newPassword)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UsuarioLoginVO> {
        override fun createFromParcel(parcel: Parcel): UsuarioLoginVO {
            return UsuarioLoginVO(parcel)
        }

        override fun newArray(size: Int): Array<UsuarioLoginVO?> {
            return arrayOfNulls(size)
        }
    }
}
