/*
 * Describes a user by code, name, e-mail, credentials and connection details (address, port, REST
 * base and API version). Every field is nullable and defaults to null, so UsuarioVO() can be
 * filled in later. It crosses Android component boundaries as a Parcelable whose write and read
 * follow one fixed field order.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

data class UsuarioVO(
    var codigo: Int? = null,
    var nome: String? = null,
    var email: String? = null,
    var login: String? = null,
    var senha: String? = null,
    var endereco: String? = null,
    var porta: String? = null,
    var baseRest: String? = null,
    var versaoApi: String? = null
) : Parcelable {
    // codigo is stored as a presence flag (1/0) followed by the value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy lets the mutable property smart-cast. A code of 5 writes 1 then 5, while
        // null writes just 0.
        val codigo = codigo
        if (codigo != null) {
            parcel.writeInt(1)
            parcel.writeInt(codigo)
        } else {
            parcel.writeInt(0)
        }
        // The eight strings follow in the order the constructor reads them. writeString accepts
        // null, so absent fields come back as null.
        parcel.writeString(nome)
        parcel.writeString(email)
        parcel.writeString(login)
        parcel.writeString(senha)
        parcel.writeString(endereco)
        parcel.writeString(porta)
        parcel.writeString(baseRest)
        parcel.writeString(versaoApi)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UsuarioVO> {
        override fun createFromParcel(parcel: Parcel): UsuarioVO {
            return UsuarioVO(parcel)
        }

        override fun newArray(size: Int): Array<UsuarioVO?> {
            return arrayOfNulls(size)
        }
    }
}
