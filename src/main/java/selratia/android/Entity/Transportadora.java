/*
 * Plain Serializable carrier record: identity and contact fields plus freight parameters such as
 * percentages, a toll value, redispatch flags and an excess-weight threshold. All fields are
 * public and most also have accessors. It computes nothing itself; toString gives the name, and
 * the inner Search class groups code, name, CNPJ and the redispatch flag as a separate
 * serializable object.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class Transportadora implements Serializable {

    /**
     * Boxed Integer, so a carrier with no code stays null rather than 0.
     */
    public Integer codigo;
    public String nome;
    public String fantasia;
    public String cnpj;
    public String endereco;
    public String bairro;
    public String cidade;
    public String estado;
    public String telefone;

    public boolean redespacho;
    public double percFreteValor;
    public double percGRIS;
    public double valorPedagio;
    public boolean exigeRedespacho;
    public boolean icmsSobreTaxaMinima;
    public double gatilhoPesoExcedente;

    public double getGatilhoPesoExcedente() {
        return gatilhoPesoExcedente;
    }

    public void setGatilhoPesoExcedente(double gatilhoPesoExcedente) {
        this.gatilhoPesoExcedente = gatilhoPesoExcedente;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public boolean isRedespacho() {
        return redespacho;
    }

    public void setRedespacho(boolean redespacho) {
        this.redespacho = redespacho;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getPercFreteValor() {
        return percFreteValor;
    }

    public void setPercFreteValor(double percFreteValor) {
        this.percFreteValor = percFreteValor;
    }

    public double getValorPedagio() {
        return valorPedagio;
    }

    public void setValorPedagio(double valorPedagio) {
        this.valorPedagio = valorPedagio;
    }

    public double getPercGRIS() {
        return percGRIS;
    }

    public void setPercGRIS(double percGRIS) {
        this.percGRIS = percGRIS;
    }

    public boolean isExigeRedespacho() {
        return exigeRedespacho;
    }

    public void setExigeRedespacho(boolean exigeRedespacho) {
        this.exigeRedespacho = exigeRedespacho;
    }

    public boolean isIcmsSobreTaxaMinima() {
        return icmsSobreTaxaMinima;
    }

    public void setIcmsSobreTaxaMinima(boolean icmsSobreTaxaMinima) {
        this.icmsSobreTaxaMinima = icmsSobreTaxaMinima;
    }

    /**
     * The contact and address fields have setters only; their values are read through the public
     * fields.
     */
    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }


    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }
    /**
     * Returns nome as is, so a carrier without a name yields null from toString.
     */
    @Override
    public String toString() {
        return this.nome;
    }

    /**
     * Inner, non-static class: creating one needs an enclosing Transportadora (carrier.new
     * Search()), and serializing it also writes that enclosing carrier, which is itself
     * Serializable.
     */
    public class Search implements Serializable{

        public Integer codigo;
        public boolean redespacho;
        public String nome;
        public String CNPJ;

        public Integer getCodigo() {
            return codigo;
        }

        public void setCodigo(Integer codigo) {
            this.codigo = codigo;
        }

        public boolean isRedespacho() {
            return redespacho;
        }

        public void setRedespacho(boolean redespacho) {
            this.redespacho = redespacho;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getCNPJ() {
            return CNPJ;
        }

        public void setCNPJ(String CNPJ) {
            this.CNPJ = CNPJ;
        }
    }
}
