/*
 * Holds one survey record as a serializable bean: lists of shelf items, checkout items and
 * competitor products, plus route, seller, client and survey codes, a date, an expositor count and
 * two yes/no flags. The constructor starts every list empty and stamps the current time, so a
 * fresh object can be filled item by item without null checks. Each flag has two accessor pairs: a
 * boolean pair and a string pair that maps it to "S" or "N" for storage.
 */
package selratia.android.Entity.pesquisa;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import norvavan.android.Util.ArrayList;

public class Pesquisa implements Serializable{
    /**
     * The lists come from the ArrayList in norvavan.android.Util, not java.util. A setter can
     * later replace any of them with another List, null included, so non-null holds only until a
     * setter runs.
     */
    public Pesquisa()
    {
        this.mixNasGondolas = new ArrayList<MixPrioritarioNaGondola>();
        this.mixNosCheckOuts = new ArrayList<MixPrioritarioNoCheckOut>();
        this.produtosDaConcorrencia = new ArrayList<ProdutoConcorrencia>();
        // Defaults to the moment of construction; setData overrides it.
        this.data = new Date();
    }

    public List<MixPrioritarioNaGondola> mixNasGondolas;

    public List<MixPrioritarioNaGondola> getMixNasGondolas(){
        return mixNasGondolas;
    }

    public void setMixNasGondolas(List<MixPrioritarioNaGondola> mixNasGondolas){
        this.mixNasGondolas = mixNasGondolas;
    }

    public List<MixPrioritarioNoCheckOut> mixNosCheckOuts;

    public List<MixPrioritarioNoCheckOut> getMixNosCheckOuts(){
        return mixNosCheckOuts;
    }

    public void setMixNosCheckOuts(List<MixPrioritarioNoCheckOut> mixNosCheckOuts){
        this.mixNosCheckOuts = mixNosCheckOuts;
    }

    public String codigoDaRota;

    public String getCodigoDaRota(){
        return codigoDaRota;
    }

    public void setCodigoDaRota(String codigoDaRota){
        this.codigoDaRota = codigoDaRota;
    }

    public boolean visitaPlanejadaPelaRota;

    public boolean isVisitaPlanejadaPelaRota(){
        return visitaPlanejadaPelaRota;
    }

    /**
     * Maps true to "S" and false to "N"; setVisitaPlanejadaPelaRotaPersistencia reads this same
     * format back.
     */
    public String isVisitaPlanejadaPelaRotaPersistencia()
    {
        return isVisitaPlanejadaPelaRota() ? "S" : "N";
    }

    public void setVisitaPlanejadaPelaRota(boolean visitaPlanejadaPelaRota){
        this.visitaPlanejadaPelaRota = visitaPlanejadaPelaRota;
    }

    /**
     * Only the exact string "S" sets the flag. "N", "s", null and any other value all give false,
     * and null doesn't throw because "S".equals(null) is simply false.
     */
    public void setVisitaPlanejadaPelaRotaPersistencia(String visitaPlanejadaPelaRota)
    {
        this.visitaPlanejadaPelaRota = "S".equals(visitaPlanejadaPelaRota);
    }

    public boolean vendaNaVisita;

    public boolean isVendaNaVisita(){
        return vendaNaVisita;
    }

    public String isVendaNaVisitaPersistencia()
    {
        return isVendaNaVisita() ? "S" : "N";
    }

    /**
     * Same rule as the route flag: only exactly "S" gives true, so a null stored value reads as
     * false.
     */
    public void setVendaNaVisitaPersistencia(String vendaNaVisita){
        this.vendaNaVisita = "S".equals(vendaNaVisita);
    }

    public void setVendaNaVisita(boolean vendaNaVisita) {
        this.vendaNaVisita = vendaNaVisita;
    }

    /**
     * Boxed, so unlike the primitive fields it stays null until set.
     */
    public Integer quantidadeExpositores;

    public Integer getQuantidadeExpositores(){
        return quantidadeExpositores;
    }

    public void setQuantidadeExpositores(Integer quantidadeExpositores){
        this.quantidadeExpositores = quantidadeExpositores;
    }

    public Date data;

    public Date getData(){
        return data;
    }

    public void setData(Date data){
        this.data = data;
    }

    public List<ProdutoConcorrencia> produtosDaConcorrencia;

    public List<ProdutoConcorrencia> getProdutosDaConcorrencia(){
        return produtosDaConcorrencia;
    }

    public void setProdutosDaConcorrencia(List<ProdutoConcorrencia> produtosDaConcorrencia){
        this.produtosDaConcorrencia = produtosDaConcorrencia;
    }

    /**
     * The codes are boxed Integers that start null; unboxing one into an int before it is set
     * throws NullPointerException.
     */
    public Integer codigoPesquisa;

    public Integer getCodigoPesquisa()
    {
        return codigoPesquisa;
    }

    public void setCodigoPesquisa(Integer codigoPesquisa)
    {
        this.codigoPesquisa = codigoPesquisa;
    }

    public Integer codigoDoVendedor;

    public Integer getCodigoDoVendedor() {
        return codigoDoVendedor;
    }

    public void setCodigoDoVendedor(Integer codigoDoVendedor) {
        this.codigoDoVendedor = codigoDoVendedor;
    }

    public Integer codigoDoCliente;

    public Integer getCodigoDoCliente() {
        return codigoDoCliente;
    }

    public void setCodigoDoCliente(Integer codigoDoCliente)
    {
        this.codigoDoCliente = codigoDoCliente;
    }
}
