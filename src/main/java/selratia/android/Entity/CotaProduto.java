/*
 * Plain data holder for a sales quota: a cap on how many units of one product may be sold for a
 * given client and user code within a date window. The fields are public and also have getters and
 * setters, and nothing here checks the values.
 */
package selratia.android.Entity;

import java.util.Date;

public class CotaProduto {
	public long codCli;
	public long codUsur;
	public long codProd;
    /**
     * The window is stored as two java.util.Date values; nothing here checks that dataInicio comes
     * before dataFim or that either one is set.
     */
    public Date dataInicio;
    public Date dataFim;
    /**
     * An int quantity that defaults to 0 when it is never set.
     */
    public int qtMaxVenda;

    public long getCodCli() {
        return codCli;
    }

    public void setCodCli(long codCli) {
        this.codCli = codCli;
    }

    public long getCodUsur() {
        return codUsur;
    }

    public void setCodUsur(long codUsur) {
        this.codUsur = codUsur;
    }

    public long getCodProd() {
        return codProd;
    }

    public void setCodProd(long codProd) {
        this.codProd = codProd;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public int getQtMaxVenda() {
        return qtMaxVenda;
    }

    public void setQtMaxVenda(int qtMaxVenda) {
        this.qtMaxVenda = qtMaxVenda;
    }
}
