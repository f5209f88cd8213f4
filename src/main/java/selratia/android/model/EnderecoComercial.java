/*
 * Holds a billing address filled through the constructor, exposed through public fields and
 * getters. Only the state has a setter. The constructor's estado parameter is stored in
 * estadoCobranca, and fax and cidadeIbge carry no Cobranca suffix.
 */
package selratia.android.model;

public class EnderecoComercial {
    public String enderecoCobranca;
    public String numeroCobranca;
    public String complementoCobranca;
    public String bairroCobranca;
    public String municipioCobranca;
    public String estadoCobranca;

    public String cepCobranca;
    public String telefoneCobranca;
    public String fax;
    public String cidadeIbge;

    /**
     * Arguments follow the field order and are stored as given, nulls included, with no checks.
     * Callers must keep that positional order, since all ten are Strings and a swap still
     * compiles.
     */
    public EnderecoComercial(String enderecoCobranca, String numeroCobranca, String complementoCobranca, String bairroCobranca, String municipioCobranca, String estado, String cepCobranca, String telefoneCobranca, String fax,String cidadeIbge) {
        this.enderecoCobranca = enderecoCobranca;
        this.numeroCobranca = numeroCobranca;
        this.complementoCobranca = complementoCobranca;
        this.bairroCobranca = bairroCobranca;
        this.municipioCobranca = municipioCobranca;
        this.estadoCobranca = estado;
        this.cepCobranca = cepCobranca;
        this.telefoneCobranca = telefoneCobranca;
        this.fax = fax;
        this.cidadeIbge = cidadeIbge;
    }

    public String getFax() {
        return fax;
    }

    /**
     * Returns cidadeIbge; the getter name has a lower-case b, unlike the field.
     */
    public String getCidadeibge() {
        return  cidadeIbge;
    }

    public String getEnderecoCobranca() {
        return enderecoCobranca;
    }

    public String getNumeroCobranca() {
        return numeroCobranca;
    }

    public String getComplementoCobranca() {
        return complementoCobranca;
    }

    public String getBairroCobranca() {
        return bairroCobranca;
    }

    public String getMunicipioCobranca() {
        return municipioCobranca;
    }

    public String getEstadoCobranca() {
        return estadoCobranca;
    }

    /**
     * This is the only setter; the other fields can change only through direct public field
     * access.
     */
    public void setEstadoCobranca(String estadoCobranca) {
        this.estadoCobranca = estadoCobranca;
    }

    public String getCepCobranca() {
        return cepCobranca;
    }

    public String getTelefoneCobranca() {
        return telefoneCobranca;
    }


}
