/*
 * Describes a news item with a title, a message and an optional photo URL, written to a Parcel as
 * three strings in that order.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

class NovidadeVO(
        var titulo: String,
        var mensagem: String,
        var urlFoto: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(titulo)
        writeString(mensagem)
        writeString(urlFoto)
    }

    /**
     * Without a photo URL, the item gets an empty string rather than null.
     */
    constructor(titulo: String, mensagem: String) : this(titulo, mensagem, "")

    /**
     * Title and message must come back non-null or !! throws; the URL may be null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NovidadeVO> = object : Parcelable.Creator<NovidadeVO> {
            override fun createFromParcel(source: Parcel): NovidadeVO = NovidadeVO(source)

            override fun newArray(size: Int): Array<NovidadeVO?> = arrayOfNulls(size)
        }
    }
}
