/*
 * Holds one selectable list item: a code and name with header texts, a checked flag and a
 * TextDrawable icon. It also carries filter settings kept as strings: filter type; supplier,
 * client and product code filters; product line; main supplier; and a date range. Alongside these
 * sit a route-only flag, supplier fields and last-purchase details. getClone makes a shallow copy,
 * so the copy and the original share the same TextDrawable and Date objects.
 */
package selratia.android.Entity;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.Date;

public class ClientesProdutosFornecedor implements Cloneable {
    public int codigo;
    public String nome;
    public String nomeHeader;
    public String nomeHeaderSub;
    public String tipoFiltro;
    public String filtroCodigoFornecedores;
    public String filtroCodigoClientes;
    public String filtroCodigoProdutos;
    public String codigoLinhaProduto;
    public String codigoFornecedorPrincipal;
    /**
     * Read by isPositivado. No setter exists in this class, so only direct field assignment
     * changes it.
     */
    public boolean positivado;
    /**
     * The range dates are plain strings with no parsing or validation here, unlike
     * dataUltimaCompra, which is a Date.
     */
    public String dataInicial;
    public String dataFinal;
    public boolean checked;
    public boolean apenasClientesRota;
    /**
     * Icon object shared by reference with any copy made by getClone.
     */
    public TextDrawable drawable;
    /**
     * An int supplier code, separate from the string codigoFornecedorPrincipal. nomeFornec has a
     * setter but no getter.
     */
    public int codigoFornec;
    public String nomeFornec;
    public String unidadeUltimaCompra;
    /**
     * The last-purchase date and quantity use reference types, so either can be null when no
     * purchase data was set.
     */
    public Date dataUltimaCompra;
    public Double qteUltimaCompra;

    public String getCodigoFornecedorPrincipal() {
        return codigoFornecedorPrincipal;
    }

    public void setCodigoFornecedorPrincipal(String codigoFornecedorPrincipal) {
        this.codigoFornecedorPrincipal = codigoFornecedorPrincipal;
    }

    public String getCodigoLinhaProduto() {
        return codigoLinhaProduto;
    }

    public void setCodigoLinhaProduto(String codigoLinhaProduto) {
        this.codigoLinhaProduto = codigoLinhaProduto;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getFiltroCodigoFornecedores() {
        return filtroCodigoFornecedores;
    }

    public void setFiltroCodigoFornecedores(String filtroCodigoFornecedores) {
        this.filtroCodigoFornecedores = filtroCodigoFornecedores;
    }

    public String getFiltroCodigoClientes() {
        return filtroCodigoClientes;
    }

    public void setFiltroCodigoClientes(String filtroCodigoClientes) {
        this.filtroCodigoClientes = filtroCodigoClientes;
    }

    public String getFiltroCodigoProdutos() {
        return filtroCodigoProdutos;
    }

    public void setFiltroCodigoProdutos(String filtroCodigoProdutos) {
        this.filtroCodigoProdutos = filtroCodigoProdutos;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTipoFiltro() {
        return tipoFiltro;
    }

    public void setTipoFiltro(String tipoFiltro) {
        this.tipoFiltro = tipoFiltro;
    }

    public boolean isPositivado() {
        return positivado;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Selection state of this instance. A copy from getClone starts with the source's value and
     * then changes on its own.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public TextDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(TextDrawable drawable) {
        this.drawable = drawable;
    }

    public String getNomeHeader() {
        return nomeHeader;
    }

    public void setNomeHeader(String nomeHeader) {
        this.nomeHeader = nomeHeader;
    }

    public boolean isApenasClientesRota() {
        return apenasClientesRota;
    }

    /**
     * Defaults to false, like positivado and checked, until set.
     */
    public void setApenasClientesRota(boolean apenasClientesRota) {
        this.apenasClientesRota = apenasClientesRota;
    }

    public String getNomeHeaderSub() {
        return nomeHeaderSub;
    }

    public void setNomeHeaderSub(String nomeHeaderSub) {
        this.nomeHeaderSub = nomeHeaderSub;
    }

    public int getCodigoFornec() {
        return codigoFornec;
    }

    public void setCodigoFornec(int codigoFornec) {
        this.codigoFornec = codigoFornec;
    }

    public void setNomeFornec(String nomeFornec) {
        this.nomeFornec = nomeFornec;
    }

    /**
     * Object.clone copies each field's value. Primitives and immutable strings end up independent,
     * but the drawable and dataUltimaCompra references are shared, so mutating that Date through
     * either object affects both.
     */
    public ClientesProdutosFornecedor getClone() {
        try {
            return (ClientesProdutosFornecedor) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    public Date getDataUltimaCompra() {
        return dataUltimaCompra;
    }

    public void setDataUltimaCompra(Date dataUltimaCompra) {
        this.dataUltimaCompra = dataUltimaCompra;
    }

    public String getUnidadeUltimaCompra() {
        return unidadeUltimaCompra;
    }

    public void setUnidadeUltimaCompra(String unidadeUltimaCompra) {
        this.unidadeUltimaCompra = unidadeUltimaCompra;
    }

    public Double getQteUltimaCompra() {
        return qteUltimaCompra;
    }

    public void setQteUltimaCompra(Double qteUltimaCompra) {
        this.qteUltimaCompra = qteUltimaCompra;
    }
}
