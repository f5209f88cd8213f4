/*
 * Serializable progressive-commission rule for a product. It holds a discount range from
 * perdescini to perdescfim with a commission percentage, internal and external percentage
 * variants, a type string, department and section codes, an optional validity date range, a price
 * difference and a table price. Values are only stored: nothing here checks that the range is
 * ordered or that the dates enclose any given day.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class ComissaoProgressivaProduto implements Serializable {

    public int codprod;
    public double perdescini;
    public double perdescfim;
    public double percom;
    public double percomint;
    /**
     * percomint and percomext have setters but no getters, as does tipo, so in this class the
     * public fields are the only way to read them.
     */
    public double percomext;
    public String tipo;
    public String codigoDepartamento;
    public String codigoSecao;


    /**
     * Both dates start as null, so an unset bound stays distinct from a real date.
     */
    public Date dtinicio = null;
    public Date dtfim = null;
    /**
     * Plain doubles, so an unset price reads as 0.0 rather than null.
     */
    public double diferencaPreco;
    public double precoTabela;

    public double getPerdescini() {
        return perdescini;
    }

    public void setPerdescini(double perdescini) {
        this.perdescini = perdescini;
    }

    public double getPerdescfim() {
        return perdescfim;
    }

    public void setPerdescfim(double perdescfim) {
        this.perdescfim = perdescfim;
    }

    public double getPercom() {
        return percom;
    }

    public void setPercom(double percom) {
        this.percom = percom;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getCodprod() {
        return codprod;
    }

    public void setCodprod(int codprod) {
        this.codprod = codprod;
    }

    public Date getDtinicio() {
        return dtinicio;
    }

    public void setDtinicio(Date dtinicio) {
        this.dtinicio = dtinicio;
    }

    public Date getDtfim() {
        return dtfim;
    }

    public void setDtfim(Date dtfim) {
        this.dtfim = dtfim;
    }

    public void setPercomext(double percomext) {
        this.percomext = percomext;
    }

    public void setPercomint(double percomint) {
        this.percomint = percomint;
    }

    public double getDiferencaPreco() {
        return diferencaPreco;
    }

    public void setDiferencaPreco(double diferencaPreco) {
        this.diferencaPreco = diferencaPreco;
    }

    public double getPrecoTabela() {
        return precoTabela;
    }

    public void setPrecoTabela(double precoTabela) {
        this.precoTabela = precoTabela;
    }

    public String getCodigoDepartamento() {
        return codigoDepartamento;
    }

    public void setCodigoDepartamento(String codigoDepartamento) {
        this.codigoDepartamento = codigoDepartamento;
    }

    public String getCodigoSecao() {
        return codigoSecao;
    }

    public void setCodigoSecao(String codigoSecao) {
        this.codigoSecao = codigoSecao;
    }
}
