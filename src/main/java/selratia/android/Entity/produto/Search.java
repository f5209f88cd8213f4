/*
 * Holds the criteria and context for one product search as a single serializable object: boxed and
 * primitive identifiers, percentages, lists of category, subcategory, line, department, section
 * and brand IDs, an array of codes and many boolean switches. Callers fill it through setters or
 * the public fields and pass the whole object on, and readers take the values back through
 * getters. Almost every accessor only stores or returns its field. The exceptions are
 * getModoPesquisa, which turns an unset mode of 0 into 2, and getConfiguracoesPesquisaProduto,
 * which loads its map from Configuracoes on first use and caches it, so reading those two public
 * fields directly can give 0 or null where the getters would not. isVendaBrokerBonificada stores
 * nothing and computes its answer from broker and tipoVenda on each call.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.GenericObjectBrindeex;

/**
 * Implements Serializable and declares no transient field, so Java serialization writes every
 * field, including the cached configuration map, the ID lists and the codigos array. Values that
 * are not set keep Java defaults: null for objects and boxed types, 0 or 0.0 for numbers and false
 * for booleans.
 */
public class Search implements Serializable {

    /**
     * Boxed Long that stays null until setCodigo or a direct assignment gives it a value, and
     * getCodigo returns that null as it is. A caller that unboxes it, for example by comparing it
     * with a long, throws NullPointerException on a fresh search.
     */
    public Long codigo;
    public String codigoDistribuicao;
    public String descricao;
    /**
     * The two capitalised fields are 0.0 until set. Their setters assign without this because the
     * parameter names differ in case and do not shadow the fields.
     */
    public double AcrescimoTelemarketing;
    public double AcrescimoBalcaoReserva;
    /**
     * Three-state flag: null means it was never set. setBalcaoReserva takes a primitive boolean,
     * so once it is set it can only return to null through a direct write to the field.
     */
    public Boolean BalcaoReserva = null;
    public String marca;
    public double percAcrescimoFV;
    /**
     * The six ID lists start as null, not empty, so a reader has to tell "no filter given" (null)
     * apart from an empty list. Their setters keep the caller's list reference and their getters
     * return it, so a later change to that list through either side is seen through this search
     * too.
     */
    public List<Integer> categoriaProdutoListIDs;
    public List<Integer> subcategoriaProdutoListIDs;
    public List<Integer> linhaProdutoListIDs;
    public List<Integer> departamentoProdutoListIDs;
    public List<Integer> secaoProdutoListIDs;
    public List<Integer> marcasProdutoListIDs;

    /**
     * fornecedor, departamento and secao are boxed and null until set. fornecedor is independent
     * of the int field codFornec, so setting one leaves the other unchanged.
     */
    public Long fornecedor;
    public Long departamento;
    public Long secao;
    /**
     * setRca takes a short, so a caller holding an int must cast it. A cast from a value above
     * 32767 wraps to a negative number before it reaches this field.
     */
    public short rca;
    public String filial;
    public int regiao;
    public boolean filtroPorDeptoAtivo;
    public boolean	filtroPorSecaoAtivo;
    public boolean filtroPorFornecedorAtivo;
    /**
     * Set to false explicitly, which is the same as the default for a boolean field.
     */
    public boolean filtraEmbDisponivel = false;
    /**
     * Raw value is 0 until set. Only getModoPesquisa turns that 0 into 2, so code that reads this
     * public field directly still sees 0.
     */
    public int ModoPesquisa;
    public int praca;

    public boolean mostrarTBMesmoSemEstoque;
    public boolean consideraEstoquePendente;

    public boolean somenteProdComEstoque;
    public boolean	somenteProdItensCapitaes;
    public boolean	somenteProdPromocao;
    public boolean	somenteProdDescQtde;
    public boolean somenteProdBrinde;
    public boolean somenteProdMonitorados;
    public boolean somenteProdForaLinha;
    public boolean somenteProdAcimaGiroMedio;
    public boolean usaNomeEcommerce;

    public int codRede;

    public boolean	utilizaFilialRetira;
    public boolean	utilizaRestricaoDeptoSecao;
    public double percPoliticaComercialGlobal;
    /**
     * Stored as a short like rca, with the same cast needed for an int argument.
     */
    public short indicePreco;
    public boolean naoPositivadoNoPeriodo;
    public boolean positivadoNoDia;
    public boolean positivadoNoPeriodo;
    public boolean recemCadastrado;
    public boolean comCampanha;
    public boolean comissaoDiferenciada;
    public boolean comOferta;
    public int codcli;
    public int codativ;
    /**
     * Both limits default to 0 until set. limitTotal is written through setLimitTotal and read
     * through the public field itself.
     */
    public int limitTotal;
    public int limitIniciar;
    public boolean utilizaCodProdPrincBuscaSimilar;

    public boolean	usaPrecoAtacado;
    /**
     * Boxed Boolean that is null by default. setUsaLimitDistribuicao also accepts null, so the
     * value has three states and must be checked for null before it is unboxed.
     */
    public Boolean usaLimitDistribuicao;
    public boolean totalizaEstoqueListagemProduto;
    public boolean possuiSimilares;
    public boolean campanhaPorPontuacao;
    public boolean restringirFornecedor;
    public boolean filtroExclusivo;
    public int tipoVenda;
    public boolean ocultarProdutosSemEmbalagem;
    public boolean trabalhaComPrecoPorEmbalagem;
    public boolean validaRestricaoProdutoPorTipoVenda;
    /**
     * Stays null until getConfiguracoesPesquisaProduto fills it or a caller assigns it. Reading
     * the field before that gives null.
     */
    public HashMap<PesquisaProdutos, Boolean> configuracoesPesquisaProduto;
    public int ramo;
    public String classeVenda;
    public long numPedidoTV7;
    public String origemPedido;
    /**
     * Holds one object reference. The setter keeps it and the getter returns it without copying
     * it.
     */
    public GenericObjectBrindeex listObjectBrindeex;
    public boolean broker;
    public boolean ordenarPorEstoque;
    public int codigoClientePrincipal;
    public int codigoSupervisor;

    public boolean ocultarProdutosForaLinha;
    public boolean ocultarProdFLSemEstoque;

    /**
     * Boxed and null until set, so null means no code was given. Unboxing it into an int while it
     * is null throws NullPointerException.
     */
    public Integer codigoProdSimilares = null;
    /**
     * The two search-by flags are false until set, and they are changed through their setters or
     * the fields.
     */
    public boolean pesquisarPorCodigoDeFabrica = false;
    public boolean pesquisarPorNumeroOriginal = false;
    /**
     * Its accessors, isOcultarItemMixSemEstoque and setOcultarItemMixSemEstoque, drop the m prefix
     * from the field name.
     */
    public boolean mOcultarItemMixSemEstoque;
    public boolean pesquisaMenuProdutos;
    public String tipoVendedor;
    public String obsPlanoPagamento;
    /**
     * Boxed and null by default. It is reached through the public field.
     */
    public Integer codigoProdPrincipal = null;
    public boolean somenteProdComPrecoAlterado;
    public boolean exibirEstoqueProdMaster;
    public boolean comCampanhaDescontoProgressivo;

    /**
     * Defaults to 0 when no value has been given.
     */
    public int codplpagmax;

    public boolean agrupamentoFornecedor;
    public int codFornec;
    public long numPedHistInden;

    public boolean ordenarFamiliaItem;
    /**
     * Boxed and null until setCodigoProdutoPrincGrade gives it a value.
     */
    public Long codigoProdutoPrincGrade;

    public boolean isPositivadoNoDia() {
        return positivadoNoDia;
    }

    public void setPositivadoNoDia(boolean positivadoNoDia) {
        this.positivadoNoDia = positivadoNoDia;
    }

    public boolean isPositivadoNoPeriodo() {
        return positivadoNoPeriodo;
    }

    public void setPositivadoNoPeriodo(boolean positivadoNoPeriodo) {
        this.positivadoNoPeriodo = positivadoNoPeriodo;
    }

    public boolean isRecemCadastrado() {
        return recemCadastrado;
    }

    public void setRecemCadastrado(boolean recemCadastrado) {
        this.recemCadastrado = recemCadastrado;
    }

    public boolean isComCampanha() {
        return comCampanha;
    }

    public void setComCampanha(boolean comCampanha) {
        this.comCampanha = comCampanha;
    }

    public boolean isPossuiSimilares() {
        return possuiSimilares;
    }

    public void setPossuiSimilares(boolean possuiSimilares) {
        this.possuiSimilares = possuiSimilares;
    }

    public boolean isCampanhaPorPontuacao() {
        return campanhaPorPontuacao;
    }

    public void setCampanhaPorPontuacao(boolean campanhaPorPontuacao) {
        this.campanhaPorPontuacao = campanhaPorPontuacao;
    }

    public boolean isComissaoDiferenciada() {
        return comissaoDiferenciada;
    }

    public void setComissaoDiferenciada(boolean comissaoDiferenciada) {
        this.comissaoDiferenciada = comissaoDiferenciada;
    }

    public boolean isComOferta() {
        return comOferta;
    }

    public void setComOferta(boolean comOferta) {
        this.comOferta = comOferta;
    }

    public int getCodcli() {
        return codcli;
    }

    public void setCodcli(int codcli) {
        this.codcli = codcli;
    }

    public int getCodativ() {
        return codativ;
    }

    public void setCodativ(int codativ) {
        this.codativ = codativ;
    }

    /**
     * Only stores the value. It neither checks nor clamps it, so a negative or zero limit is kept
     * as given.
     */
    public void setLimitTotal(int limitTotal) {
        this.limitTotal = limitTotal;
    }

    public int getLimitIniciar() {
        return limitIniciar;
    }

    public void setLimitIniciar(int limitIniciar) {
        this.limitIniciar = limitIniciar;
    }

    public boolean isUtilizaCodProdPrincBuscaSimilar() {
        return utilizaCodProdPrincBuscaSimilar;
    }

    public void setUtilizaCodProdPrincBuscaSimilar(boolean utilizaCodProdPrincBuscaSimilar) {
        this.utilizaCodProdPrincBuscaSimilar = utilizaCodProdPrincBuscaSimilar;
    }

    public List<Integer> getSubcategoriaProdutoListIDs() {
        return subcategoriaProdutoListIDs;
    }

    public void setSubcategoriaProdutoListIDs(List<Integer> subcategoriaProdutoListIDs) {
        this.subcategoriaProdutoListIDs = subcategoriaProdutoListIDs;
    }

    public List<Integer> getCategoriaProdutoListIDs() {
        return categoriaProdutoListIDs;
    }

    public List<Integer> getMarcasProdutoListIDs() { return marcasProdutoListIDs; }

    public void setMarcasProdutoListIDs(List<Integer> marcasProdutoListIDs) { this.marcasProdutoListIDs = marcasProdutoListIDs; }

    public void setCategoriaProdutoListIDs(List<Integer> categoriaProdutoListIDs) {
        this.categoriaProdutoListIDs = categoriaProdutoListIDs;
    }

    public List<Integer> getDepartamentoProdutoListIDs() {
        return departamentoProdutoListIDs;
    }

    public void setDepartamentoProdutoListIDs(List<Integer> departamentoProdutoListIDs) {
        this.departamentoProdutoListIDs = departamentoProdutoListIDs;
    }

    public List<Integer> getSecaoProdutoListIDs() {
        return secaoProdutoListIDs;
    }

    public void setSecaoProdutoListIDs(List<Integer> secaoProdutoListIDs) {
        this.secaoProdutoListIDs = secaoProdutoListIDs;
    }

    public boolean isFiltraEmbDisponivel() { return filtraEmbDisponivel; }

    public void setFiltraEmbDisponivel(boolean filtraEmbDisponivel) { this.filtraEmbDisponivel = filtraEmbDisponivel; }

    public Long getCodigo() {
        return codigo;
    }

    public double getAcrescimoBalcaoReserva() {  return AcrescimoBalcaoReserva; }

    public void setAcrescimoBalcaoReserva(double acrescimoBalcaoReserva) { AcrescimoBalcaoReserva = acrescimoBalcaoReserva; }

    public String getCodigoDistribuicao() {
        return codigoDistribuicao;
    }

    public Long getDepartamento() {
        return departamento;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getFilial() {
        return filial;
    }

    public Long getFornecedor() {
        return fornecedor;
    }

    public short getIndicePreco() {
        return indicePreco;
    }

    public double getPercPoliticaComercialGlobal() {
        return percPoliticaComercialGlobal;
    }

    public short getRca() {
        return rca;
    }

    public int getRegiao() {
        return regiao;
    }

    public Long getSecao() {
        return secao;
    }

    public boolean isConsideraEstoquePendente() {
        return consideraEstoquePendente;
    }

    public boolean isFiltroPorDeptoAtivo() {
        return filtroPorDeptoAtivo;
    }

    public boolean isFiltroPorSecaoAtivo() {
        return filtroPorSecaoAtivo;
    }

    /**
     * Reads restringirFornecedores, the plural field declared further down. That field is separate
     * from restringirFornecedor, read by isRestringirFornecedor, so the two pairs of accessors
     * never affect each other.
     */
    public boolean isRestringirFornecedores() {
        return restringirFornecedores;
    }

    public boolean isMostrarTBMesmoSemEstoque() {
        return mostrarTBMesmoSemEstoque;
    }

    public boolean isSomenteProdComEstoque() {
        return somenteProdComEstoque;
    }

    public boolean isSomenteProdItensCapitaes() {
        return somenteProdItensCapitaes;
    }

    public boolean isUtilizaFilialRetira() {
        return utilizaFilialRetira;
    }

    public boolean isUtilizaRestricaoDeptoSecao() {
        return utilizaRestricaoDeptoSecao;
	}


    public void setCodigo(Long codigo) { this.codigo = codigo;}

    public void setCodigoDistribuicao(String codigoDistribuicao) {this.codigoDistribuicao = codigoDistribuicao;}


    public void setConsideraEstoquePendente(boolean consideraEstoquePendente) {
        this.consideraEstoquePendente = consideraEstoquePendente;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    public void setFiltroPorDeptoAtivo(boolean filtroPorDeptoAtivo) {
        this.filtroPorDeptoAtivo = filtroPorDeptoAtivo;
    }

    public void setFiltroPorSecaoAtivo(boolean filtroPorSecaoAtivo) {
        this.filtroPorSecaoAtivo = filtroPorSecaoAtivo;
    }

    public void setFornecedor(Long fornecedor) {
        this.fornecedor = fornecedor;
    }

    public void setIndicePreco(short indicePreco) {
        this.indicePreco = indicePreco;
    }

    public void setPercPoliticaComercialGlobal(double percPoliticaComercialGlobal) {
        this.percPoliticaComercialGlobal = percPoliticaComercialGlobal;
    }

    public void setRca(short rca) {
        this.rca = rca;
    }

    public void setRegiao(int regiao) {
        this.regiao = regiao;
    }

    /**
     * Writes only the plural flag. restringirFornecedor keeps its own value.
     */
    public void setRestringirFornecedores(boolean restringirFornecedores) {
        this.restringirFornecedores = restringirFornecedores;
    }

    public void setMostrarTBMesmoSemEstoque(boolean mostrarTBMesmoSemEstoque) {
        this.mostrarTBMesmoSemEstoque = mostrarTBMesmoSemEstoque;
    }

    public void setSomenteProdComEstoque(boolean somenteProdComEstoque) {
        this.somenteProdComEstoque = somenteProdComEstoque;
    }

    public void setUtilizaFilialRetira(boolean utilizaFilialRetira) {
        this.utilizaFilialRetira = utilizaFilialRetira;
    }

    public void setUtilizaRestricaoDeptoSecao(boolean utilizaRestricaoDeptoSecao) {
        this.utilizaRestricaoDeptoSecao = utilizaRestricaoDeptoSecao;
    }

    public boolean isFiltroPorFornecedorAtivo() {
        return filtroPorFornecedorAtivo;
    }

    public void setFiltroPorFornecedorAtivo(boolean filtroPorFornecedorAtivo) {
        this.filtroPorFornecedorAtivo = filtroPorFornecedorAtivo;
    }

    public void setModoPesquisa(int modoPesquisa) {
        this.ModoPesquisa = modoPesquisa;
    }

    /**
     * Fills in the unset mode on read and changes the field as it does so. Trace: a new search has
     * ModoPesquisa 0, the first call stores 2 and returns 2, and later calls return 2 until
     * setModoPesquisa changes it. After setModoPesquisa(0) the next call again returns 2, and any
     * non-zero value, such as 1, is returned unchanged.
     */
    public int getModoPesquisa() {
        if (this.ModoPesquisa == 0)
            this.ModoPesquisa = 2;
        return ModoPesquisa;
    }

    public int getPraca() {
        return praca;
    }

    public void setPraca(int praca) {
        this.praca = praca;
    }

    public String getObsPlanoPagamento() {
        return obsPlanoPagamento;
    }

    public void setObsPlanoPagamento(String obsPlanoPagamento) {
        this.obsPlanoPagamento = obsPlanoPagamento;
    }

    public boolean isUsaNomeEcommerce() {
        return usaNomeEcommerce;
    }

    public void setUsaNomeEcommerce(boolean usaNomeEcommerce) {
        this.usaNomeEcommerce = usaNomeEcommerce;
    }

    public boolean isSomenteProdAcimaGiroMedio() {
        return somenteProdAcimaGiroMedio;
    }

    public void setSomenteProdAcimaGiroMedio(boolean somenteProdAcimaGiroMedio) {
        this.somenteProdAcimaGiroMedio = somenteProdAcimaGiroMedio;
    }

    public void setSomenteProdItensCapitaes(boolean somenteProdItensCapitaes) {
        this.somenteProdItensCapitaes = somenteProdItensCapitaes;
    }

    /**
     * Reads listarProdPorEmbalagens, which is declared after these accessors.
     */
    public boolean isListarProdPorEmbalagens() {
        return listarProdPorEmbalagens;
    }

    public void setListarProdPorEmbalagens(boolean listarProdPorEmbalagens) {
        this.listarProdPorEmbalagens = listarProdPorEmbalagens;
    }

    public Integer getCodigoProdSimilares() {
        return codigoProdSimilares;
    }

    public void setCodigoProdSimilares(Integer codigoProdSimilares) {
        this.codigoProdSimilares = codigoProdSimilares;
    }

    /**
     * menuProdutos is a separate flag from pesquisaMenuProdutos, and each pair of accessors
     * changes only its own field.
     */
    public boolean isMenuProdutos() {
        return menuProdutos;
    }

    public void setMenuProdutos(boolean menuProdutos) {
        this.menuProdutos = menuProdutos;
    }

    /**
     * Set to false explicitly, which is the same as the default.
     */
    public boolean menuProdutos = false;

    /**
     * Keeps the caller's array reference without copying it, so later writes to that array show up
     * in this search. Passing null clears the codes.
     */
    public void setCodigos(long[] codigos) {
        this.codigos = codigos;
    }

    public long[] getCodigos() {return this.codigos;}

    /**
     * Null until setCodigos or a direct assignment gives it an array.
     */
    public long[] codigos;

    public boolean isSomenteProdDescQtde() { return somenteProdDescQtde; }

    public void setSomenteProdDescQtde(boolean somenteProdDescQtde) { this.somenteProdDescQtde = somenteProdDescQtde;  }

    public boolean isSomenteProdPromocao() {return somenteProdPromocao; }

    public void setSomenteProdPromocao(boolean somenteProdPromocao) {this.somenteProdPromocao = somenteProdPromocao; }

    public boolean isSomenteProdBrinde() {  return somenteProdBrinde;}

    public void setSomenteProdBrinde(boolean somenteProdBrinde) { this.somenteProdBrinde = somenteProdBrinde; }

    public boolean isSomenteProdMonitorados() { return somenteProdMonitorados; }

    public void setSomenteProdMonitorados(boolean somenteProdMonitorados) {this.somenteProdMonitorados = somenteProdMonitorados; }

    public boolean isSomenteProdForaLinha() {return somenteProdForaLinha;    }

    public void setSomenteProdForaLinha(boolean somenteProdForaLinha) {this.somenteProdForaLinha = somenteProdForaLinha; }

    public double getAcrescimoTelemarketing() {return AcrescimoTelemarketing;    }

    public void setAcrescimoTelemarketing(double acrescimoTelemarketing) {AcrescimoTelemarketing = acrescimoTelemarketing; }

    /**
     * Returns the boxed value, which is null on a search whose BalcaoReserva was never set. Using
     * it directly in an if condition unboxes it and then throws NullPointerException.
     */
    public Boolean isBalcaoReserva() { return BalcaoReserva;}

    /**
     * The boolean argument is boxed when it is stored, so after this call isBalcaoReserva no
     * longer returns null.
     */
    public void setBalcaoReserva(boolean balcaoReserva) { BalcaoReserva = balcaoReserva; }

    public boolean isUsaPrecoAtacado() {
        return usaPrecoAtacado;
    }

    public void setUsaPrecoAtacado(boolean usaPrecoAtacado) {
        this.usaPrecoAtacado = usaPrecoAtacado;
    }

    public double getPercAcrescimoFV() { return percAcrescimoFV; }

    public void setPercAcrescimoFV(double percAcrescimoFV) {
        this.percAcrescimoFV = percAcrescimoFV;
    }

    /**
     * May return null if the flag was never set or was set to null.
     */
    public Boolean getUsaLimitDistribuicao() {
        return usaLimitDistribuicao;
    }

    public void setUsaLimitDistribuicao(Boolean usaLimitDistribuicao) {
        this.usaLimitDistribuicao = usaLimitDistribuicao;
    }

    public boolean isTotalizaEstoqueListagemProduto() {
        return totalizaEstoqueListagemProduto;
    }

    public void setTotalizaEstoqueListagemProduto(boolean totalizaEstoqueListagemProduto) {
        this.totalizaEstoqueListagemProduto = totalizaEstoqueListagemProduto;
    }
    /**
     * These two fields back the accessors declared above them, isListarProdPorEmbalagens and
     * isRestringirFornecedores. Their place in the class makes no difference to when they are set.
     */
    public boolean listarProdPorEmbalagens;
    public boolean restringirFornecedores;

    /**
     * Reads the singular restringirFornecedor, which is independent of restringirFornecedores.
     */
    public boolean isRestringirFornecedor() {
        return restringirFornecedor;
    }

    public void setRestringirFornecedor(boolean restringirFornecedor) {
        this.restringirFornecedor = restringirFornecedor;
    }

    public boolean isFiltroExclusivo() {
        return filtroExclusivo;
    }

    public void setFiltroExclusivo(boolean filtroExclusivo) {
        this.filtroExclusivo = filtroExclusivo;
    }

    public void setTipoVenda(int tipoVenda) {
        this.tipoVenda = tipoVenda;
    }

    public int getTipoVenda() {
        return tipoVenda;
    }

    /**
     * Loads the map from Configuracoes only while the field is null and then caches it, so
     * repeated calls return the same map instance. Changes a caller makes to that map therefore
     * stay with this search. If the loader returns null, the field stays null and the next call
     * loads it again.
     */
    public HashMap<PesquisaProdutos, Boolean> getConfiguracoesPesquisaProduto() {
        if (configuracoesPesquisaProduto == null)
            configuracoesPesquisaProduto = Configuracoes.ObterConfiguracaoPesquisaProdutos();

        return configuracoesPesquisaProduto;
    }

    public boolean isOcultarProdutosSemEmbalagem() {
        return ocultarProdutosSemEmbalagem;
    }

    public void setOcultarProdutosSemEmbalagem(boolean ocultarProdutosSemEmbalagem) {
        this.ocultarProdutosSemEmbalagem = ocultarProdutosSemEmbalagem;
    }

    public boolean isTrabalhaComPrecoPorEmbalagem() {return trabalhaComPrecoPorEmbalagem; }

    public void setTrabalhaComPrecoPorEmbalagem(boolean trabalhaComPrecoPorEmbalagem) { this.trabalhaComPrecoPorEmbalagem = trabalhaComPrecoPorEmbalagem; }

    public boolean isValidaRestricaoProdutoPorTipoVenda() {
        return validaRestricaoProdutoPorTipoVenda;
    }

    public void setValidaRestricaoProdutoPorTipoVenda(boolean validaRestricaoProdutoPorTipoVenda) {
        this.validaRestricaoProdutoPorTipoVenda = validaRestricaoProdutoPorTipoVenda;
    }

    public int getRamo() {
        return ramo;
    }

    public void setRamo(int ramo) {
        this.ramo = ramo;
    }

    public long getNumPedidoTV7() {
        return numPedidoTV7;
    }

    public void setNumPedidoTV7(long numPedidoTV7) {
        this.numPedidoTV7 = numPedidoTV7;
    }

    public GenericObjectBrindeex getListObjectBrindeex() {
        return listObjectBrindeex;
    }

    public void setListObjectBrindeex(GenericObjectBrindeex listObjectBrindeex) {
        this.listObjectBrindeex = listObjectBrindeex;
    }

    public boolean isBroker() {
        return broker;
    }

    public void setBroker(boolean broker) {
        this.broker = broker;
    }

    /**
     * Computed on every call, never stored. Example: broker true with tipoVenda 5 gives true,
     * while broker true with tipoVenda 1, or broker false with tipoVenda 5, gives false. It goes
     * through the getters, so it always uses the current field values.
     */
    public boolean isVendaBrokerBonificada() { return isBroker() && getTipoVenda() == 5; }

    public boolean isOrdenarPorEstoque() {
        return ordenarPorEstoque;
    }

    public void setOrdenarPorEstoque(boolean ordenarPorEstoque) {
        this.ordenarPorEstoque = ordenarPorEstoque;
    }

    public int getCodigoClientePrincipal() {
        return codigoClientePrincipal;
    }

    public void setCodigoClientePrincipal(int codigoClientePrincipal) {
        this.codigoClientePrincipal = codigoClientePrincipal;
    }

    public int getCodigoSupervisor() {
        return codigoSupervisor;
    }

    public void setCodigoSupervisor(int codigoSupervisor) {
        this.codigoSupervisor = codigoSupervisor;
    }

    public String getOrigemPedido() {
        return origemPedido;
    }

    public void setOrigemPedido(String origemPedido) {
        this.origemPedido = origemPedido;
    }

    public int getCodRede() {
        return codRede;
    }

    public void setCodRede(int codRede) {
        this.codRede = codRede;
    }

    public String getClasseVenda() {
        return classeVenda;
    }

    public void setClasseVenda(String classeVenda) {
        this.classeVenda = classeVenda;
    }

    public boolean isOcultarProdutosForaLinha() {
        return ocultarProdutosForaLinha;
    }

    public void setOcultarProdutosForaLinha(boolean ocultarProdutosForaLinha) {
        this.ocultarProdutosForaLinha = ocultarProdutosForaLinha;
    }

    public boolean isOcultarProdFLSemEstoque() {
        return ocultarProdFLSemEstoque;
    }

    public void setOcultarProdFLSemEstoque(boolean ocultarProdFLSemEstoque) {
        this.ocultarProdFLSemEstoque = ocultarProdFLSemEstoque;
    }

    public void setPesquisarPorNumeroOriginal(boolean pesquisarPorNumeroOriginal) { this.pesquisarPorNumeroOriginal = pesquisarPorNumeroOriginal;}

    public void setPesquisarPorCodigoDeFabrica(boolean pesquisarPorCodigoDeFabrica) {    this.pesquisarPorCodigoDeFabrica = pesquisarPorCodigoDeFabrica; }

    /**
     * Returns the m-prefixed field mOcultarItemMixSemEstoque.
     */
    public boolean isOcultarItemMixSemEstoque() {
        return mOcultarItemMixSemEstoque;
    }

    public void setOcultarItemMixSemEstoque(boolean mOcultarItemMixSemEstoque) {
        this.mOcultarItemMixSemEstoque = mOcultarItemMixSemEstoque;
    }

    public boolean isPesquisaMenuProdutos() {
        return pesquisaMenuProdutos;
    }

    public void setPesquisaMenuProdutos(boolean pesquisaMenuProdutos) {
        this.pesquisaMenuProdutos = pesquisaMenuProdutos;
    }

    /**
     * Only a getter exists for this flag. Its value changes only through a direct write to
     * somenteProdComPrecoAlterado.
     */
    public boolean isSomenteProdComPrecoAlterado() {
        return somenteProdComPrecoAlterado;
    }

    public boolean isExibirEstoqueProdMaster() {
        return exibirEstoqueProdMaster;
    }

    public void setExibirEstoqueProdMaster(boolean exibirEstoqueProdMaster) {
        this.exibirEstoqueProdMaster = exibirEstoqueProdMaster;
    }

    public void setTipoVendedor(String tipoVendedor) {
        this.tipoVendedor = tipoVendedor;
    }

    public String getTipoVendedor() {
        return tipoVendedor;
    }

    public boolean isNaoPositivadoNoPeriodo() {
        return naoPositivadoNoPeriodo;
    }

    public void setNaoPositivadoNoPeriodo(boolean naoPositivadoNoPeriodo) {
        this.naoPositivadoNoPeriodo = naoPositivadoNoPeriodo;
    }

    public List<Integer> getLinhaProdutoListIDs() {
        return linhaProdutoListIDs;
    }

    public void setLinhaProdutoListIDs(List<Integer> linhaProdutoListIDs) {
        this.linhaProdutoListIDs = linhaProdutoListIDs;
    }

    /**
     * False unless set, through setTodosProdutos or the field.
     */
    public boolean todosProdutos;
    public boolean isTodosProdutos() {
        return todosProdutos;
    }

    public void setTodosProdutos(boolean todosProdutos) {
        this.todosProdutos = todosProdutos;
    }

    public boolean isAgrupamentoFornecedor() {
        return agrupamentoFornecedor;
    }

    public void setAgrupamentoFornecedor(boolean agrupamentoFornecedor) {
        this.agrupamentoFornecedor = agrupamentoFornecedor;
    }

    /**
     * codFornec is a primitive int and is 0 when unset. It is separate from the boxed fornecedor
     * field.
     */
    public int getCodFornec() {
        return codFornec;
    }

    public void setCodFornec(int codFornec) {
        this.codFornec = codFornec;
    }

    /**
     * Defaults to 0 when no value has been given.
     */
    public long getNumPedHistInden() {
        return numPedHistInden;
    }

    public void setNumPedHistInden(long numPedHistInden) {
        this.numPedHistInden = numPedHistInden;
    }

    public void setComCampanhaDescontoProgressivo(boolean comCampanhaDescontoProgressivo) {
        this.comCampanhaDescontoProgressivo = comCampanhaDescontoProgressivo;
    }

    public boolean isComCampanhaDescontoProgressivo() {
        return comCampanhaDescontoProgressivo;
    }

    /**
     * Returns null until a value has been set, so callers must check for null before unboxing it.
     */
    public Long getCodigoProdutoPrincGrade() {return codigoProdutoPrincGrade;}
    public void setCodigoProdutoPrincGrade(Long codigoProdutoPrincGrade) {this.codigoProdutoPrincGrade = codigoProdutoPrincGrade;}

    public void setOrdenarFamiliaItem(boolean ordenarFamiliaItem) {this.ordenarFamiliaItem = ordenarFamiliaItem;}
    public boolean isOrdenarFamiliaItem() {return ordenarFamiliaItem;}

    /**
     * Returns 0 when no value has been set.
     */
    public int getCodplpagmax() { return codplpagmax; }

    public void setCodplpagmax(int codplpagmax) { this.codplpagmax = codplpagmax; }
}
