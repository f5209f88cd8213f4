/*
 * Describes one packaging of a product: barcode, package name and unit, conversion factors, prices
 * with offer date ranges, quantity limits, dimensions and an inactive date. equals and hashCode
 * use only embalagem, codBarras, qtUnit and multiplo. Two objects that differ only in prices or
 * dates therefore count as the same packaging in sets and maps. toString builds the label for the
 * packaging and adds the barcode when a configuration flag, read at construction, is on.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;

public class EmbalagemProduto implements Serializable {
    /**
     * Primitive long, so an unset barcode is 0, and leading zeros are not kept when the barcode is
     * stored or printed by toString.
     */
    public long codBarras;

    public long getCodBarras() {
        return codBarras;
    }

    public String embalagem;

    public String getEmbalagem() {
        return embalagem;
    }

    public Double qtMinimaAtacado;

    public Double getQtMinimaAtacado()
    {
        return qtMinimaAtacado;
    }

    public void setQtMinimaAtacado(Double qtMinimaAtacado)
    {
        this.qtMinimaAtacado = qtMinimaAtacado;
    }

    public double fator;

    public double getFator() {
        return fator;
    }

    /**
     * Price fields are boxed and start null. Each of venda, oferta and tabela has a plain field
     * and an Atac field.
     */
    public Double precoOferta;

    public Double getPrecoOferta() {
        return precoOferta;
    }

    public Double precoOfertaAtac;

    public Double getPrecoOfertaAtac() {
        return precoOfertaAtac;
    }

    public Double precoVenda;

    public Double getPrecoVenda() {
        return precoVenda;
    }

    public Double precoVendaAtac;

    public Double getPrecoVendaAtac() {
        return precoVendaAtac;
    }

    public void setCodBarras(long codBarras) {
        this.codBarras = codBarras;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public void setFator(double fator) {
        this.fator = fator;
    }

    /**
     * Setter only; these two flags are read through their public fields and default to false.
     */
    public boolean permiteMultiplicacao;

    public void setPermiteMultiplicacao(boolean permiteMultiplicacao) {
        this.permiteMultiplicacao = permiteMultiplicacao;
    }

    public boolean permiteVendaAtacado;

    public void setPermiteVendaAtacado(boolean permiteVendaAtacado) {
        this.permiteVendaAtacado = permiteVendaAtacado;
    }

    public void setPrecoOferta(Double precoOferta) {
        this.precoOferta = precoOferta;
    }

    public void setPrecoOfertaAtac(Double precoOfertaAtac) {
        this.precoOfertaAtac = precoOfertaAtac;
    }

    public void setPrecoTabela(Double precoTabela) {
        this.precoTabela = precoTabela;
    }

    public void setPrecoTabelaAtac(Double precoTabelaAtac) {
        this.precoTabelaAtac = precoTabelaAtac;
    }

    public void setPrecoVenda(Double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public void setPrecoVendaAtac(Double precoVendaAtac) {
        this.precoVendaAtac = precoVendaAtac;
    }

    /**
     * precoTabela and precoTabelaAtac have setters above but no getters, so they are read through
     * the public fields.
     */
    public Double precoTabela;
    public Double precoTabelaAtac;

    public Double qtMaximaVenda;

    public void setQtMaximaVenda(Double qtMaximaVenda) {
        this.qtMaximaVenda = qtMaximaVenda;
    }

    public String tipoEmbalagem;

    public void setTipoEmbalagem(String tipoEmbalagem) {
        this.tipoEmbalagem = tipoEmbalagem;
    }

    /**
     * This is a field initializer, so each new object runs the configuration lookup once, at
     * construction. Changing the setting later has no effect on objects that already exist.
     */
    public boolean exibeCodBarras = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", false);

    @Override
    public String toString() {
        // Example: with embalagem "CX" and codBarras 789, the flag on gives "Emb.: CX -
        // Cód.Barras: 789" and the flag off gives "Emb.: CX". A null embalagem prints as "null".
        if (exibeCodBarras)
                return "Emb.: " + embalagem + " - Cód.Barras: " + codBarras;
        else
            return "Emb.: " + embalagem;
    }

    public double qtUnit;

    public double getQtUnit() {
        return qtUnit;
    }

    public void setQtUnit(double qtUnit) {
        this.qtUnit = qtUnit;
    }

    public double fatorPreco;

    public double getFatorPreco() {
        return fatorPreco;
    }

    public void setFatorPreco(double fatorPreco) {
        this.fatorPreco = fatorPreco;
    }

    public double multiplo;

    public double getMultiplo() {
        return multiplo;
    }

    public void setMultiplo(double multiplo) {
        this.multiplo = multiplo;
    }

    @Override
    public boolean equals (Object obj) {

        // instanceof also rejects null, so equals(null) returns false before the identity check
        // runs. Instances of subclasses pass this test.
        if(!(obj instanceof EmbalagemProduto)) return false;
        if(this==obj) return true;
        EmbalagemProduto emb = (EmbalagemProduto) obj;
        // EqualsBuilder compares the doubles qtUnit and multiplo through Double.doubleToLongBits,
        // so 0.0 and -0.0 differ while NaN equals NaN.
        return new EqualsBuilder()
                .append(embalagem, emb.embalagem)
                .append(codBarras,emb.codBarras)
                .append(qtUnit, emb.qtUnit)
                .append(multiplo, emb.multiplo)
                .isEquals();
    }

    // Same fields as equals, so equal objects share a hash code
    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd and throws IllegalArgumentException
        // otherwise. Changing them changes the hash values, but equal objects still share a hash
        // as long as the appended fields match equals.
        return new HashCodeBuilder(17, 31)
                .append(embalagem)
                .append(codBarras)
                .append(qtUnit)
                .append(multiplo)
                .toHashCode();
    }

    /**
     * Offer dates are kept by reference and may be null. Nothing here checks that the start comes
     * before the end.
     */
    public Date dataOfertaInicio;

    public void setDataOfertaInicio(Date data){
        dataOfertaInicio = data;
    }

    public Date dataOfertaFim;

    public void setDataOfertaFim(Date data){
        dataOfertaFim = data;
    }

    public Date getDataOfertaInicio() { return dataOfertaInicio; }

    public Date getDataOfertaFim() { return dataOfertaFim; }

    public void setDataOfertaAtacadoInicio(Date data){
        dataOfertaAtacadoInicio = data;
    }

    public void setDataOfertaAtacadoFim(Date data){
        dataOfertaAtacadoFim = data;
    }

    public Date getDataOfertaAtacadoInicio() { return dataOfertaAtacadoInicio; }

    public Date getDataOfertaAtacadoFim() { return dataOfertaAtacadoFim; }

    public Date dataOfertaAtacadoInicio;

    public Date dataOfertaAtacadoFim;

    /**
     * Separate from qtUnit; only qtUnit takes part in equals and hashCode.
     */
    public double qtUnitEmbalagem;

    public double getQtUnitEmbalagem() {
        return qtUnitEmbalagem;
    }

    public void setQtUnitEmbalagem(double qtUnitEmbalagem) {
        this.qtUnitEmbalagem = qtUnitEmbalagem;
    }

    public void setUnidade(String unidade){
        this.unidade = unidade;
    }

    public String unidade;

    public String getUnidade(){
        return this.unidade;
    }

    /**
     * Setter only, no getter; the field stays null until set.
     */
    public Date dataInativo;

    public void setDataInativo(Date data){
        dataInativo = data;
    }

    /**
     * The dimensions are independent boxed values. volumeEmbalagem is stored as given, not
     * computed from height, width and length.
     */
    public Double alturaEmbalagem;

    public Double getAlturaEmbalagem()
    {
        return alturaEmbalagem;
    }

    public void setAlturaEmbalagem(Double alturaEmbalagem)
    {
        this.alturaEmbalagem = alturaEmbalagem;
    }

    public Double larguraEmbalagem;

    public Double getLarguraEmbalagem()
    {
        return larguraEmbalagem;
    }

    public void setLarguraEmbalagem(Double larguraEmbalagem)
    {
        this.larguraEmbalagem = larguraEmbalagem;
    }

    public Double comprimentoEmbalagem;

    public Double getComprimentoEmbalagem()
    {
        return comprimentoEmbalagem;
    }

    public void setComprimentoEmbalagem(Double comprimentoEmbalagem)
    {
        this.comprimentoEmbalagem = comprimentoEmbalagem;
    }

    public Double volumeEmbalagem;

    public Double getVolumeEmbalagem()
    {
        return volumeEmbalagem;
    }

    public void setVolumeEmbalagem(Double volumeEmbalagem)
    {
        this.volumeEmbalagem = volumeEmbalagem;
    }
}
