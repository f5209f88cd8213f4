/*
 * Holds an address record of nine nullable strings and an erro flag, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes the fields in declaration order, and
 * the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that same
 * order, so the two must change together. equals and hashCode compare every field. toString and
 * toStringHtml render a subset of the fields as plain text or as HTML markup.
 */
package selratia.android.Entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Each string defaults to an empty string but can still be null, for example when readString
 * returns null while rebuilding from a parcel; erro defaults to false.
 */
class EnderecoLocalizado(
        val cep : String? = "",
        val logradouro : String? = "",
        val complemento : String? = "",
        val bairro : String? = "",
        val localidade : String? = "",
        val uf : String? = "",
        val unidade : String? = "",
        val ibge : String? = "",
        val gia : String? = "",
        val erro : Boolean = false)
    : Parcelable {
    /**
     * Reads nine strings and then one int, in exactly the order writeToParcel writes them; any
     * nonzero int becomes erro = true, so a written 1 reads back as true and 0 as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cep)
        parcel.writeString(logradouro)
        parcel.writeString(complemento)
        parcel.writeString(bairro)
        parcel.writeString(localidade)
        parcel.writeString(uf)
        parcel.writeString(unidade)
        parcel.writeString(ibge)
        parcel.writeString(gia)
        // erro is stored as an int, 1 or 0, and turned back into a boolean by the constructor's !=
        // 0 check.
        parcel.writeInt(if (erro) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // String concatenation prints a null field as the text null; complemento, unidade, gia and
        // erro are left out of this output.
        return "CEP: " + cep + " \nEndereço: " + logradouro + " \nBairro: " + bairro + " \nMunicípio: " + localidade + " \nEstado: " + uf + " \nNº IBGE: " + ibge
    }

    fun toStringHtml(): String {
        // Uses the same fields and the same null printing as toString, but puts each label in bold
        // tags and separates the entries with line-break tags.
        return "<b>CEP:</b> " + cep + " <br/><b>Endereço:</b> " + logradouro + " <br/><b>Bairro:</b> " + bairro + " <br/><b>Município:</b> " + localidade + " <br/><b>Estado:</b> " + uf + " <br/><b>Nº IBGE:</b> " + ibge
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a Parcel; newArray returns an array
     * of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<EnderecoLocalizado> {
        override fun createFromParcel(parcel: Parcel): EnderecoLocalizado {
            return EnderecoLocalizado(parcel)
        }

        override fun newArray(size: Int): Array<EnderecoLocalizado?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnderecoLocalizado) return false

        if (cep != other.cep) return false
        if (logradouro != other.logradouro) return false
        if (complemento != other.complemento) return false
        if (bairro != other.bairro) return false
        if (localidade != other.localidade) return false
        if (uf != other.uf) return false
        if (unidade != other.unidade) return false
        if (ibge != other.ibge) return false
        if (gia != other.gia) return false
        if (erro != other.erro) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field in with a multiplier of 31, and a null string counts as 0, so any two
        // instances that equals accepts as equal produce the same hash.
        var result = cep?.hashCode() ?: 0
        result = 31 * result + (logradouro?.hashCode() ?: 0)
        result = 31 * result + (complemento?.hashCode() ?: 0)
        result = 31 * result + (bairro?.hashCode() ?: 0)
        result = 31 * result + (localidade?.hashCode() ?: 0)
        result = 31 * result + (uf?.hashCode() ?: 0)
        result = 31 * result + (unidade?.hashCode() ?: 0)
        result = 31 * result + (ibge?.hashCode() ?: 0)
        result = 31 * result + (gia?.hashCode() ?: 0)
        result = 31 * result + (if (erro) 1 else 0)
        return result
    }
}
