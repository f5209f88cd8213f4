/*
 * Receives a company's registry data as parsed from JSON by Gson. Each SerializedName binds a JSON
 * key to a property, several of them under a different name, such as nome to cliente and
 * logradouro to endereco. Equality, hash and text form all span the eleven fields.
 */
package selratia.android.Entity

import com.google.gson.annotations.SerializedName

/**
 * The class has no no-argument constructor, so Gson builds instances without running it, and a key
 * missing from the JSON then leaves its String property null despite the non-null type. cep and
 * telefone remain reassignable, and changing either one changes hashCode.
 */
class DadosClienteReceitaFederal(
    @SerializedName("status")
    val status: String,
    @SerializedName("nome")
    val cliente: String,
    @SerializedName("fantasia")
    val fantasia: String,
    @SerializedName("cep")
    var cep: String,
    @SerializedName("logradouro")
    val endereco: String,
    @SerializedName("numero")
    val numero: String,
    @SerializedName("bairro")
    val bairro: String,
    @SerializedName("municipio")
    val municipio: String,
    @SerializedName("complemento")
    val complemento: String,
    @SerializedName("telefone")
    var telefone: String,
    @SerializedName("email")
    val email: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DadosClienteReceitaFederal) return false

        if (status != other.status) return false
        if (cliente != other.cliente) return false
        if (fantasia != other.fantasia) return false
        if (cep != other.cep) return false
        if (endereco != other.endereco) return false
        if (numero != other.numero) return false
        if (bairro != other.bairro) return false
        if (municipio != other.municipio) return false
        if (complemento != other.complemento) return false
        if (telefone != other.telefone) return false
        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + cliente.hashCode()
        result = 31 * result + fantasia.hashCode()
        result = 31 * result + cep.hashCode()
        result = 31 * result + endereco.hashCode()
        result = 31 * result + numero.hashCode()
        result = 31 * result + bairro.hashCode()
        result = 31 * result + municipio.hashCode()
        result = 31 * result + complemento.hashCode()
        result = 31 * result + telefone.hashCode()
        result = 31 * result + email.hashCode()
        return result
    }

    override fun toString(): String {
        return "DadosClienteReceitaFederal(status=$status, cliente=$cliente, fantasia=$fantasia, cep=$cep, endereco=$endereco, numero=$numero, bairro=$bairro, municipio=$municipio, complemento=$complemento, telefone=$telefone, email=$email)"
    }
}
