/*
 * Holds the extra descriptive data for one product, keyed by codProd: original and factory
 * numbers, technical text, barcode, active ingredient, brand, expiry date, fiscal codes, packaging
 * names, weights, height and raw image bytes. It is a plain serializable bean with no logic.
 * Values are written through setters or the public fields and read back unchanged.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.Date;

public class DadosAdicionaisProduto implements Serializable{

    public String numOriginal;

    public String getNumOriginal()
    {
        return numOriginal;
    }

    public void setNumOriginal(String numOriginal)
    {
        this.numOriginal = numOriginal;
    }

    public String codFabrica;

    public String getCodFabrica()
    {
        return codFabrica;
    }

    public void setCodFabrica(String codFabrica)
    {
        this.codFabrica = codFabrica;
    }

    public String dadosTecnicos;

    public String getDadosTecnicos()
    {
        return dadosTecnicos;
    }

    public void setDadosTecnicos(String dadosTecnicos)
    {
        this.dadosTecnicos = dadosTecnicos;
    }

    /**
     * Primitive int, so an unset product code reads as 0 rather than null.
     */
    public int codProd;

    public int getCodProd()
    {
        return codProd;
    }

    public void setCodProd(int codProd)
    {
        this.codProd = codProd;
    }

    public String descricao;

    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public String informacoesTecnicas;

    public String getInformacoesTecnicas()
    {
        return informacoesTecnicas;
    }

    public void setInformacoesTecnicas(String informacoesTecnicas)
    {
        this.informacoesTecnicas = informacoesTecnicas;
    }

    /**
     * Setter only; readers use the public field. The array is kept by reference, so changes the
     * caller makes to it afterwards show up here, and serializing the object writes out every
     * byte.
     */
    public byte[] dadosImagem;

    public void setDadosImagem(byte[] dadosImagem)
    {
        this.dadosImagem = dadosImagem;
    }

    /**
     * Kept as a String here, while EmbalagemProduto stores its codBarras as a long.
     */
    public String codBarras;

    public String getCodBarras() {
        return codBarras;
    }

    public void setCodBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public String principioAtivo;

    public String getPrincipioAtivo() {
        return principioAtivo;
    }

    public void setPrincipioAtivo(String principioAtivo) {
        this.principioAtivo = principioAtivo;
    }

    public String marca;

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    /**
     * Date is mutable and kept by reference, so changing the passed Date after the call also
     * changes this value.
     */
    public Date dataVencimento;

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    /**
     * The accessors are named getNBM and setNBM, so the bean property seen through them is NBM,
     * not nbm.
     */
    public String nbm;

    public String getNBM() {
        return nbm;
    }

    public void setNBM(String nbm) {
        this.nbm = nbm;
    }

    public String embalagem;

    public String getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public String embalagemMaster;

    public String getEmbalagemMaster() {
        return embalagemMaster;
    }

    public void setEmbalagemMaster(String embalagemMaster) {
        this.embalagemMaster = embalagemMaster;
    }

    /**
     * Weights and height are boxed and start null, so a missing measure can be told apart from
     * zero. Units aren't recorded here.
     */
    public Double pesoBruto;

    public Double getPesoBruto() {
        return pesoBruto;
    }

    public void setPesoBruto(Double pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public Double pesoLiquido;

    public Double getPesoLiquido() {
        return pesoLiquido;
    }

    public void setPesoLiquido(Double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public Double altura;

    public Double getAltura() {
        return altura;
    }

    public void setAltura(Double altura) {
        this.altura = altura;
    }

    /**
     * Boxed Integer; unboxing it while it is null throws NullPointerException.
     */
    public Integer classificacaoFiscal;

    public Integer getClassificacaoFiscal() {
        return classificacaoFiscal;
    }

    public void setClassificacaoFiscal(Integer classificacaoFiscal) {
        this.classificacaoFiscal = classificacaoFiscal;
    }
}
