/*
 * Suggested product for an order that can be built empty, from a Parcel, or from a key-value map
 * read from Firebase, and written back to a Parcel. The Parcel constructor and writeToParcel must
 * list fields in the same order and types. The map constructor fills only the outlet, client,
 * representative, creation time and hash, leaving the other fields at their defaults.
 */
package selratia.android.Entity

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import selratia.android.utilities.DateUtils

class ProdutoSugerido() : Parcelable {
    var codigoPdv: Int = 0
    var codigoProduto: Int = 0
    var codigoRca: Int = 0
    var codigoEmbalagem: String? = ""
    var descricao: String? = ""
    var quantidade: Double = 0.0
    var hashPedido: String? = ""
    var dataHoraCriacao: Date = Date()
    var inserirSugestao: Boolean = false
    var codigoCliente: Int = 0
    var status: String? = "A"
    var codigoOrigemSugestao: Int = 0


    /**
     * dataHoraCriacao is not in the Parcel, so a rebuilt copy holds the time it was read back, not
     * the stored timestamp.
     */
    constructor(parcel: Parcel) : this() {
        codigoPdv = parcel.readInt()
        codigoProduto = parcel.readInt()
        codigoRca = parcel.readInt()
        codigoEmbalagem = parcel.readString()
        descricao = parcel.readString()
        quantidade = parcel.readDouble()
        hashPedido = parcel.readString()
        // Booleans travel as one byte: writeToParcel sends 1 or 0, and any nonzero byte reads back
        // as true.
        inserirSugestao = parcel.readByte().toInt() != 0
        codigoCliente = parcel.readInt()
        status = parcel.readString()
        codigoOrigemSugestao = parcel.readInt()
    }

    /**
     * Keys are tried as codigoPdv, then codigoPDV; a value of 0 under the first spelling also
     * falls through to the second. Integer.parseInt throws NumberFormatException on non-numeric
     * text.
     */
    constructor(dadosDoFirebase: Map<String, Any>) : this() {
        this.codigoPdv = if (existeDado(dadosDoFirebase, "codigoPdv"))
            Integer.parseInt(dadosDoFirebase["codigoPdv"].toString())
        else 0
        if (codigoPdv == 0) {
            this.codigoPdv = if (existeDado(dadosDoFirebase, "codigoPDV"))
                Integer.parseInt(dadosDoFirebase["codigoPDV"].toString())
            else 0
        }
        // codigoCliente is read from the same outlet keys as codigoPdv, so both end up equal.
        this.codigoCliente = if (existeDado(dadosDoFirebase, "codigoPdv"))
            Integer.parseInt(dadosDoFirebase["codigoPdv"].toString())
        else 0
        if (codigoCliente == 0) {
            this.codigoCliente = if (existeDado(dadosDoFirebase, "codigoPDV"))
                Integer.parseInt(dadosDoFirebase["codigoPDV"].toString())
            else 0
        }
        this.codigoRca = if (existeDado(dadosDoFirebase, "codigoRca"))
            Integer.parseInt(dadosDoFirebase["codigoRca"].toString())
        else 0
        this.dataHoraCriacao = if (existeDado(dadosDoFirebase, "dataHoraCriacao"))
            DateUtils.converterDataPorExtenso(dadosDoFirebase["dataHoraCriacao"].toString())
        else Date()
        this.hashPedido = if (existeDado(dadosDoFirebase, "hash"))
            dadosDoFirebase["hash"].toString()
        else ""
    }

    /**
     * A key counts only when it is present, not null and its text is non-empty, so an empty string
     * gives the default instead of a parse failure.
     */
    fun existeDado(dadosDoFirebase: Map<*, *>, chave: String): Boolean {
        return dadosDoFirebase.containsKey(chave) && dadosDoFirebase[chave] != null && dadosDoFirebase[chave].toString().length != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(codigoPdv)
        parcel.writeInt(codigoProduto)
        parcel.writeInt(codigoRca)
        parcel.writeString(codigoEmbalagem)
        parcel.writeString(descricao)
        parcel.writeDouble(quantidade)
        parcel.writeString(hashPedido)
        parcel.writeByte(if (inserirSugestao) 1 else 0)
        parcel.writeInt(codigoCliente)
        parcel.writeString(status)
        parcel.writeInt(codigoOrigemSugestao)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProdutoSugerido> {
        override fun createFromParcel(parcel: Parcel): ProdutoSugerido {
            return ProdutoSugerido(parcel)
        }

        override fun newArray(size: Int): Array<ProdutoSugerido?> {
            return arrayOfNulls(size)
        }
    }

}
