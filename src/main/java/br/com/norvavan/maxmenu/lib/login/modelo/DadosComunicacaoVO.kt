/*
 * Holds a token, its expiry string, a user, a client and a list of RotinaVersaoVO, and flattens
 * all of them into one Parcel stream. Nested objects are written inline through their own
 * writeToParcel and read back through their CREATORs, so write and read orders must match field
 * for field.
 */
package br.com.norvavan.maxmenu.lib.login.modelo

import android.os.Parcel
import android.os.Parcelable

data class DadosComunicacaoVO(var access_token: String? = null, var expires_in: String? = null, var usuario: UsuarioVO = UsuarioVO(), var cliente: ClienteVO = ClienteVO(), var rotinaVersao: List<RotinaVersaoVO> = emptyList()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(access_token)
        writeString(expires_in)
        usuario.writeToParcel(this, 0)
        cliente.writeToParcel(this, 0)
        // The list is prefixed by its size; two entries write 2 and then two inline records.
        writeInt(rotinaVersao.size)

        for (rotinaVersao1 in this@DadosComunicacaoVO.rotinaVersao) {
            rotinaVersao1.writeToParcel(this, 0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DadosComunicacaoVO> = object : Parcelable.Creator<DadosComunicacaoVO> {
            // The empty list is created first and filled inside the last constructor argument,
            // after the strings, user and client have been read.
            override fun createFromParcel(source: Parcel): DadosComunicacaoVO = mutableListOf<RotinaVersaoVO>().let {

                DadosComunicacaoVO(source.readString(), source.readString(), UsuarioVO.CREATOR.createFromParcel(source), ClienteVO.CREATOR.createFromParcel(source), source.readInt().let { i ->
                    for (j in 0 until i) {
                        it.add(RotinaVersaoVO.CREATOR.createFromParcel(source))
                    }

                    it
                })
            }

            override fun newArray(size: Int): Array<DadosComunicacaoVO?> = arrayOfNulls(size)
        }
    }
}
