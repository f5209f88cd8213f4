/*
 * Holds the photo timestamps being exported for one client code: a map from a Long key to a
 * java.util.Date, plus the time of the last update as a Joda-Time DateTime. The class therefore
 * mixes two date types, and callers must convert between them when comparing.
 */
package selratia.android.Entity;

import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class ExportacaoDataAtualizacaoFotos {
    /**
     * Declared as a concrete HashMap and null until setProdutos is called; the setter stores the
     * given map as it is.
     */
    public HashMap<Long, Date> produtos;
    /**
     * A Joda DateTime, unlike the java.util.Date values held in produtos.
     */
    public DateTime ultimaAtualizacao;
    public String codigoCliente;

    public ExportacaoDataAtualizacaoFotos() {
    }

    public HashMap<Long, Date> getProdutos() {
        return produtos;
    }

    public void setProdutos(HashMap<Long, Date> produtos) {
        this.produtos = produtos;
    }

    public DateTime getUltimaAtualizacao() {
        return ultimaAtualizacao;
    }

    public void setUltimaAtualizacao(DateTime ultimaAtualizacao) {
        this.ultimaAtualizacao = ultimaAtualizacao;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }
}
