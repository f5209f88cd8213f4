/*
 * Holds one customer record as a serializable bean. It covers identity, contacts, addresses,
 * fiscal settings, licences, call and visit days and editing flags, with inner classes for
 * delivery addresses, licences, block status, contact people, search options, a product mix entry,
 * commercial references and fiscal configuration. Nearly every member is a public field with a
 * getter and setter, so callers may use either path. Several getters create an empty nested object
 * or list on first call, so code going through them never sees null, while direct field reads can.
 * The computed results are the licence expiry checks against today's date, the discount fraction
 * of a mix entry, the contact type label, the trimmed e-mails and the text forms.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DeepCopy;
import norvavan.android.Data.Utilities.Primitives;

import org.joda.time.LocalDate;

/**
 * The nested classes are non-static inner classes. Each of their instances is tied to an enclosing
 * Cliente and must be created through one, as in cliente.new Alvara(). Java serialization of such
 * an instance also writes that enclosing Cliente. Serializing a Cliente walks every non-transient
 * field, including Produto, Praca, Endereco and the lists, so each referenced type must itself be
 * Serializable for writeObject to succeed. No serialVersionUID is declared, so the runtime
 * computes the stream identifier from the class shape, and it changes whenever members are added
 * or removed.
 */
public class Cliente implements Serializable {

    /**
     * One delivery address of the customer, held in the enderecosEntrega list. Because it is an
     * inner class, it can only be built from an existing Cliente instance.
     */
    public class EnderecoEntrega implements Serializable{
        /**
         * Boxed Integer, so an address that has not been given a code reads as null rather than 0.
         * The same holds for codPraca, codBairro and codcliente.
         */
        public Integer codigo;
        public String endereco;
        public String cep;
        public Integer codPraca;
        public Integer codBairro;
        /**
         * Has a setter (setCodCliente) but no getter, so readers use the public field directly.
         */
        public Integer codcliente;
        public String bairro;
        public String municipio;
        public String estado;
        public String complemento;
        public String apelidounidade;
        public String numeroent;
        /**
         * Primitive int, so it reads 0 until setNumRegiao is called. Unlike the boxed codes above,
         * "unset" cannot be told apart from a real 0.
         */
        public int numRegiao;

        /**
         * The name capitalises differently from the field codcliente. Code that matches accessors
         * to fields by name should look for setCodCliente.
         */
        public void setCodCliente(Integer codcliente)
        {
            this.codcliente = codcliente;
        }

        public Integer getCodigo() {
            return codigo;
        }

        public void setCodigo(Integer codigo) {
            this.codigo = codigo;
        }

        public void setCodBairro(Integer codBairro)
        {
            this.codBairro = codBairro;
        }

        /**
         * Returns "" instead of null when no street text has been set. toString depends on this,
         * so an empty address prints as blank text rather than the word null. getCep, getBairro
         * and the other text getters return the raw field and may return null.
         */
        public String getEndereco() {
            return endereco == null ? "" : endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getCep() {
            return cep;
        }

        public void setCep(String cep) {
            this.cep = cep;
        }

        public String getComplemento() {
            return complemento;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public String getMunicipio() {
            return municipio;
        }

        public void setMunicipio(String municipio) {
            this.municipio = municipio;
        }

        public String getEstado() {
            return estado;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public void setCodPraca(Integer codPraca)
        {
            this.codPraca = codPraca;
        }


        /**
         * Like getEndereco, this turns a null nickname into "". This lets callers concatenate or
         * compare it without a null check.
         */
        public String getApelidounidade() { return apelidounidade == null ? "" : apelidounidade; }

        public void setApelidounidade(String apelidounidade) { this.apelidounidade = apelidounidade; }

        public String getNumeroent() {
            return numeroent;
        }

        public void setNumeroent(String numeroent) {
            this.numeroent = numeroent;
        }

        public int getNumRegiao() {
            return numRegiao;
        }

        public void setNumRegiao(int numRegiao) {
            this.numRegiao = numRegiao;
        }

        /**
         * Returns the street text only, through getEndereco. For example, an address with endereco
         * "Rua A, 10" and any bairro prints as "Rua A, 10", and one with no endereco prints as "".
         */
        @Override
        public String toString() {
            return getEndereco();
        }
    }

    /**
     * A licence as a number plus an expiry date. Cliente keeps four of these and checks three of
     * them with isAlvara...Vencido. Those checks skip a licence whose number is empty, so the
     * number decides whether a date is looked at at all.
     */
    public class Alvara implements Serializable {
        public String numero;
        /**
         * The field name is capitalised. The expiry checks in Cliente read this field directly for
         * the null test and call getDataVencimento for the conversion, so both paths must keep
         * returning the same value.
         */
        public Date DataVencimento;

        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }

        public Date getDataVencimento() {
            return DataVencimento;
        }

        public void setDataVencimento(Date dataVencimento) {
            DataVencimento = dataVencimento;
        }
    }

    /**
     * Block status kept apart from Cliente.bloqueado. Setting either flag does not change the
     * other, and Cliente.isBloqueado reads only its own field. Cliente.getStatus creates an empty
     * instance on first call, so bloqueado starts false and dataBloqueio null.
     */
    public class StatusCliente implements Serializable {
        public boolean bloqueado;
        /**
         * Has a setter but no getter. Readers take the public field.
         */
        public Date dataBloqueio;


        public boolean isBloqueado() {
            return bloqueado;
        }

        public void setBloqueado(boolean bloqueado) {
            this.bloqueado = bloqueado;
        }

        public void setDataBloqueio(Date dataBloqueio) {
            this.dataBloqueio = dataBloqueio;
        }
    }

    /**
     * One contact person of the customer, stored in the contatos list that Cliente.getContatos
     * creates on demand. Only tipo is interpreted by code here, through getTipoCompleto; every
     * other field is stored and returned unchanged.
     */
    public class ContatoCliente implements Serializable {
        /**
         * Primitive int, so a new contact reads 0 until setCodigo is called. There is a setter but
         * no getter for it.
         */
        public int codigo;
        public String nome;
        public String cargo;
        public String tipo;
        public String cnpj;
        public Date dataNascimento;
        public String telefone;
        public String celular;
        public String email;
        public String tipoOperacao;
        /**
         * Primitive int that defaults to 0. criticaImportacao below is free text that stays null
         * until set.
         */
        public int retornoImportacao;
        public String criticaImportacao;
        public String nomeConjuge;
        public Date dataNascimentoConjuge;
        public String hobbie;
        public String observacao;
        public String time;


        public String getHobbie() {
            return hobbie;
        }

        public void setHobbie(String hobbie) {
            this.hobbie = hobbie;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getNomeConjuge() {
            return nomeConjuge;
        }

        public void setNomeConjuge(String nomeConjuge) {
            this.nomeConjuge = nomeConjuge;
        }

        /**
         * observacao has only this setter, so readers take the public field.
         */
        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public Date getDataNascimentoConjuge() {
            return dataNascimentoConjuge;
        }

        public void setDataNascimentoConjuge(Date dataNascimentoConjuge) {
            this.dataNascimentoConjuge = dataNascimentoConjuge;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public String getCnpj() {
            return cnpj;
        }

        public void setCnpj(String cnpj) {
            this.cnpj = cnpj;
        }

        public Date getDataNascimento() {
            return dataNascimento;
        }

        public void setDataNascimento(Date dataNascimento) {
            this.dataNascimento = dataNascimento;
        }

        public String getTelefone() {
            return telefone;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }

        public String getCelular() {
            return celular;
        }

        public void setCelular(String celular) {
            this.celular = celular;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getTipoOperacao() {
            return tipoOperacao;
        }

        public void setTipoOperacao(String tipoOperacao) {
            this.tipoOperacao = tipoOperacao;
        }

        public int getRetornoImportacao() {
            return retornoImportacao;
        }

        public void setRetornoImportacao(int retornoImportacao) {
            this.retornoImportacao = retornoImportacao;
        }

        public String getCriticaImportacao() {
            return criticaImportacao;
        }

        public void setCriticaImportacao(String criticaImportacao) {
            this.criticaImportacao = criticaImportacao;
        }

        public void setCodigo(int codigo)
        {
            this.codigo = codigo;
        }

        public String getCargo() {
            return cargo;
        }

        public void setCargo(String cargo) {
            this.cargo = cargo;
        }

        /**
         * Maps the one-letter tipo code to a display label. For example "S" gives "Sócio", "T"
         * gives "Pessoa Física" and "G" gives "Gerente". Matching is exact and case-sensitive, so
         * "s" or any letter not listed falls through to the empty string at the end.
         */
        public String getTipoCompleto(){
            // A Java switch on a null String throws NullPointerException. tipo must therefore be
            // set before getTipoCompleto is called; an empty string is fine and yields "".
            switch (tipo){

                case "F":
                    return "Funcionario";
                case "P":
                    return "Procurador";
                case "S":
                    return "Sócio";
                case "C":
                    return "Comprador";
                case "G":
                    return "Gerente";
                case "T":
                    return "Pessoa Física";
            }
            // Reached for every code not matched above, including the empty string. Callers get ""
            // rather than null, so a label can always be printed.
            return "";
        }
    }

    /**
     * Options for a customer lookup: text and code to match, the wildcard flag, route-only and
     * list-all switches, blocked and positivado filters, address and coordinate loading, an
     * assortment band filter and an item cap. It only carries values. Nothing here checks that the
     * flags fit together, and all primitive flags start false and all ints start 0.
     */
    public class Search implements Serializable {
        public boolean utilizaCuringa;
        public boolean somenteRoteiro;
        public boolean listarTodosClientes;
        public String cliente;
        /**
         * Boxed, so a search with no code reads null. This lets a consumer tell "no code given"
         * apart from code 0.
         */
        public Integer codigo;
        public boolean filtrarClienteCondVenda8;
        public boolean listarClientesBloqueioDefinitivo;
        public int modoPesquisa;
        public boolean carregarEndereco;
        public boolean somenteComCoordenadas;
        /**
         * Has a setter but no getter, and stays 0 when never set. Readers take the public field.
         */
        public int maximoItens;
        public boolean carregarPorFaixaSortimento;
        public int codigoFaixaSort;
        /**
         * Independent of somenteClienteNaoPositivado below. Both default to false, and this class
         * lets both be true at the same time.
         */
        public boolean somenteClientePositivado = false;
        public boolean somenteClienteNaoPositivado = false;



        public boolean isFiltrarClienteCondVenda8() {
            return filtrarClienteCondVenda8;
        }

        public void setFiltrarClienteCondVenda8(boolean filtrarClienteCondVenda8) {
            this.filtrarClienteCondVenda8 = filtrarClienteCondVenda8;
        }

        /**
         * Returns a deep copy of the argument, not of the receiver. The receiver's own fields take
         * no part, so a.Copy(b) yields a copy of b. DeepCopy.copy returns Object, hence the cast.
         * Whatever it returns must be a Search or null, or the cast throws ClassCastException.
         */
        public Search Copy(Search search) {
            Object objectCopy = DeepCopy.copy(search);
            return (Search) objectCopy;
        }
        public String getCliente() {
            return cliente;
        }

        public Integer getCodigo() {
            return codigo;
        }

        public void setCliente(String cliente) {
            this.cliente = cliente;
        }

        public void setCodigo(Integer codigo) {
            this.codigo = codigo;
        }

        public boolean isCarregarPorFaixaSortimento()
        {
            return carregarPorFaixaSortimento;
        }

        public void setCarregarPorFaixaSortimento(boolean carregarPorFaixaSortimento)
        {
            this.carregarPorFaixaSortimento = carregarPorFaixaSortimento;
        }

        public int getCodigoFaixaSort()
        {
            return codigoFaixaSort;
        }

        public void setCodigoFaixaSort(int codigoFaixaSort)
        {
            this.codigoFaixaSort = codigoFaixaSort;
        }

        public boolean isSomenteRoteiro() {return somenteRoteiro;}

        public void setSomenteRoteiro(boolean somenteRoteiro) {this.somenteRoteiro = somenteRoteiro;}

        public boolean isSomenteClientePositivado() {
            return somenteClientePositivado;
        }

        public void setSomenteClientePositivado(boolean somenteClientePositivado) {
            this.somenteClientePositivado = somenteClientePositivado;
        }

        public boolean isSomenteClienteNaoPositivado() {
            return somenteClienteNaoPositivado;
        }

        public void setSomenteClienteNaoPositivado(boolean somenteClienteNaoPositivado) {
            this.somenteClienteNaoPositivado = somenteClienteNaoPositivado;
        }

        public void setModoPesquisa(int modoPesquisa)
        {
            this.modoPesquisa = modoPesquisa;
        }

        /**
         * utilizaCuringa has a setter but no getter, so readers take the public field.
         */
        public void setUtilizaCuringa(boolean utilizaCuringa)
        {
            this.utilizaCuringa = utilizaCuringa;
        }

        public int getModoPesquisa()
        {
            return modoPesquisa;
        }

        public boolean isSomenteComCoordenadas()
        {
            return somenteComCoordenadas;
        }

        public void setSomenteComCoordenadas(boolean somenteComCoordenadas)
        {
            this.somenteComCoordenadas = somenteComCoordenadas;
        }

        public void setMaximoItens(int maximoItens)
        {
            this.maximoItens = maximoItens;
        }

        public boolean isCarregarEndereco() {
            return carregarEndereco;
        }

        public void setCarregarEndereco(boolean carregarEndereco) {
            this.carregarEndereco = carregarEndereco;
        }

        public boolean isListarClientesBloqueioDefinitivo() {
            return listarClientesBloqueioDefinitivo;
        }

        public void setListarClientesBloqueioDefinitivo(boolean listarClientesBloqueioDefinitivo) {
            this.listarClientesBloqueioDefinitivo = listarClientesBloqueioDefinitivo;
        }

        public boolean isListarTodosClientes() {
            return listarTodosClientes;
        }

        public void setListarTodosClientes(boolean listarTodosClientes) {
            this.listarTodosClientes = listarTodosClientes;
        }
    }

    /**
     * One product sale line linked to the customer: product, branch, date, payment plan, charge
     * code, list and sale prices, quantity, available stock and goal figures. Only getPercDesconto
     * derives anything. All other members store and return the values as given.
     */
    public class MixCliente implements Serializable {
        public Produto produtoVenda;
        public Filial filialVenda;
        public Date dataVenda;
        public PlanoPagamento planoPagamentoVenda;
        /**
         * Plain text code, null until set.
         */
        public String codCobranca;
        /**
         * List price used as the base of getPercDesconto. A value of 0.0 makes that method return
         * 0.0.
         */
        public double precoTabela;
        public double precoVenda;
        public double quantidade;
        public double estoqueDisponivel;
        public double volumePrevistoMeta;
        public double quantidadeAtingidaMeta;


        public Produto getProdutoVenda() {
            return produtoVenda;
        }

        public void setProdutoVenda(Produto produto) {
            this.produtoVenda = produto;
        }

        public Filial getFilialVenda() {
            return filialVenda;
        }

        public void setFilialVenda(Filial filialVenda) {
            this.filialVenda = filialVenda;
        }

        public Date getDataVenda() {
            return dataVenda;
        }

        public void setDataVenda(Date data) {
            this.dataVenda = data;
        }

        public PlanoPagamento getPlanoPagamentoVenda() {
            return planoPagamentoVenda;
        }

        public void setPlanoPagamentoVenda(PlanoPagamento planoPagamentoVenda) {
            this.planoPagamentoVenda = planoPagamentoVenda;
        }

        public String getCodCobranca() {
            return codCobranca;
        }

        public void setCodCobranca(String codCobranca) {
            this.codCobranca = codCobranca;
        }

        public double getPrecoTabela() {
            return precoTabela;
        }

        public void setPrecoTabela(double precoTabela) {
            this.precoTabela = precoTabela;
        }

        public double getPrecoVenda() {
            return precoVenda;
        }

        public void setPrecoVenda(double precoVenda) {
            this.precoVenda = precoVenda;
        }

        public double getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(double quantidadeVenda) {
            this.quantidade = quantidadeVenda;
        }

        public double getEstoqueDisponivel() {
            return estoqueDisponivel;
        }

        public void setEstoqueDisponivel(double estoqueDisponivel) {
            this.estoqueDisponivel = estoqueDisponivel;
        }

        /**
         * Returns the discount as a fraction of the list price, not as a percent. For example,
         * list 10.00 and sale 8.00 give (10 - 8) / 10 = 0.2, while a sale price above list, such
         * as 12.00, gives -0.2. The zero test keeps a 0.0 list price from dividing into Infinity
         * or NaN and returns 0.0 instead.
         */
        public double getPercDesconto() {
            return precoTabela != 0.0 ? (precoTabela - precoVenda) / precoTabela : 0.0;
        }

        public double getVolumePrevistoMeta() {
            return volumePrevistoMeta;
        }

        public void setVolumePrevistoMeta(double volumePrevistoMeta) {
            this.volumePrevistoMeta = volumePrevistoMeta;
        }

        public double getQuantidadeAtingidaMeta() {
            return quantidadeAtingidaMeta;
        }

        public void setQuantidadeAtingidaMeta(double quantidadeAtingidaMeta) {
            this.quantidadeAtingidaMeta = quantidadeAtingidaMeta;
        }
    }

    /**
     * One commercial reference of the customer, held in the list that
     * Cliente.getReferenciasComerciais creates on demand. It has the same pair of import result
     * fields (retornoImportacao and criticaImportacao) as ContatoCliente and Cliente.
     */
    public class ReferenciaCliente implements Serializable {
        public String empresa;
        public String telefone;
        public String contato;
        public String cnpj;
        /**
         * Primitive int, 0 until setSequencia is called.
         */
        public int sequencia;
        public String tipoOperacao;
        public int retornoImportacao;
        public String criticaImportacao;



        /**
         * The only accessor for cnpj here. It is spelled setCNPJ, unlike Cliente.setCnpj, and
         * there is no getter, so readers use the public field.
         */
        public void setCNPJ(String cnpj)
        {
            this.cnpj = cnpj;
        }

        public int getSequencia() {
            return sequencia;
        }

        public void setSequencia(int sequencia) {
            this.sequencia = sequencia;
        }

        public String getEmpresa() {
            return empresa;
        }

        public void setEmpresa(String empresa) {
            this.empresa = empresa;
        }

        public String getTelefone() {
            return telefone;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }

        public String getContato() {
            return contato;
        }

        public void setContato(String contato) {
            this.contato = contato;
        }

        public String getCriticaImportacao() {
            return criticaImportacao;
        }

        public void setCriticaImportacao(String criticaImportacao) {
            this.criticaImportacao = criticaImportacao;
        }

        public int getRetornoImportacao() {
            return retornoImportacao;
        }

        public void setRetornoImportacao(int retornoImportacao) {
            this.retornoImportacao = retornoImportacao;
        }

        public String getTipoOperacao() {
            return tipoOperacao;
        }

        public void setTipoOperacao(String tipoOperacao) {
            this.tipoOperacao = tipoOperacao;
        }
    }

    /**
     * Fiscal and commercial settings of the customer. Cliente.getConfiguracoes creates an empty
     * one on first call, so every boolean starts false, every double 0.0 and every object field
     * null. A few fields are boxed Boolean or Double, which adds a third "unknown" state. A few
     * others have setters but no getters and are read as public fields.
     */
    public class ConfiguracoesCliente implements Serializable {
        public boolean consumidorFinal;
        /**
         * Boxed Boolean, so the value may be true, false or null. isSimplesNacional returns the
         * Boolean as is, and using it directly in a condition throws NullPointerException when it
         * is null.
         */
        public Boolean simplesNacional;
        public boolean utilizaIESimplificada;
        /**
         * Also a boxed Boolean that may be null. isContribuinte hands it back without a default.
         */
        public Boolean contribuinte;
        public String tipoEmpresa;
        public String tipoDocumento;
        public boolean orgaoPublico;
        public boolean planoPagamentoNegociado;
        public boolean orgaoPublicoFederal;
        public boolean aceitaVendaFracionada;
        public boolean isentoIPI;
        public boolean isentoICMS;
        public String tipoDescontoIsencao;
        /**
         * Primitive, so 0.0 both when set to zero and when never set.
         */
        public double percDesconto;
        public double percDescontoIsentoICMS;
        public boolean calculaST;
        public boolean fonteST;
        public double percIVAFonte;
        public String usaIVAFonteDiferenciado;
        public boolean usaCMVDiferenciado;
        public boolean isentoDiferencaAliquotas;
        public boolean atualizaSaldoDescontoFinanceiro;
        /**
         * Boxed Double, so "no commission given" reads null rather than 0.0. Unboxing
         * getPercComissao into a double throws NullPointerException in that case.
         */
        public Double percComissao;
        public boolean validaMaxVendaPF;
        /**
         * This and BloqueioDefinitivo are capitalised fields. Their accessors
         * (isClienteRecemCadastrado, isBloqueioDefinitivo) use the usual camel case.
         */
        public boolean ClienteRecemCadastrado;
        public boolean BloqueioDefinitivo;
        /**
         * monitorado, validarCampanhaBrinde, atualizaSaldoDescontoFinanceiro and prazoAdicional
         * have setters but no getters in this class. Code reading them uses the public fields.
         */
        public boolean monitorado;
        public boolean validarCampanhaBrinde;
        public boolean validarMultiploVenda;
        public boolean cozinhaIndustrial;
        public String sulframa;
        /**
         * Expiry date paired with the sulframa text. Nothing in this class compares it with today,
         * unlike the licence dates in Cliente.
         */
        public Date sulframaDtVenc;

        public String tipoFJ;
        public String isencaoSulframa;
        public String precoUtilizadoNfe;
        public String registroIbama;
        public boolean  utilizaDescontoIcms;
        public boolean  bloqueioSefaz;
        public Date validadeIbama;
        public int prazoAdicional;
        public boolean usaCalculoStMt;

        /**
         * Initialised explicitly to false. A configuration built by getConfiguracoes therefore
         * starts as not newly registered and not changed.
         */
        public boolean clienteCadastroNovo = false;

        /**
         * Despite the name, this is a field, not a method. Its accessors are getIsAlterado and
         * setIsAlterado, and no setter here turns it on when other fields change.
         */
        public boolean isAlterado = false;

        public boolean isCozinhaIndustrial() {
            return cozinhaIndustrial;
        }

        public void setCozinhaIndustrial(boolean cozinhaIndustrial) {
            this.cozinhaIndustrial = cozinhaIndustrial;
        }

        public boolean isClienteCadastroNovo() {
            return clienteCadastroNovo;
        }

        public void setClienteCadastroNovo(boolean clienteCadastroNovo) {
            this.clienteCadastroNovo = clienteCadastroNovo;
        }

        public String getPrecoUtilizadoNfe() {
            return precoUtilizadoNfe;
        }

        public void setPrecoUtilizadoNfe(String precoUtilizadoNfe) {
            this.precoUtilizadoNfe = precoUtilizadoNfe;
        }

        public boolean isValidaMaxVendaPF() {
            return validaMaxVendaPF;
        }

        public void setValidaMaxVendaPF(boolean validaMaxVendaPF) {
            this.validaMaxVendaPF = validaMaxVendaPF;
        }

        public boolean isClienteRecemCadastrado() {
            return ClienteRecemCadastrado;
        }

        public void setClienteRecemCadastrado(boolean clienteRecemCadastrado) {
            this.ClienteRecemCadastrado = clienteRecemCadastrado;
        }

        public boolean isBloqueioDefinitivo() {
            return BloqueioDefinitivo;
        }

        public void setBloqueioDefinitivo(boolean bloqueioDefinitivo) {
            BloqueioDefinitivo = bloqueioDefinitivo;
        }

        public Double getPercComissao() {
            return percComissao;
        }

        public double getPercDesconto() {
            return percDesconto;
        }

        public double getPercDescontoIsentoICMS() {
            return percDescontoIsentoICMS;
        }

        public double getPercIVAFonte() {
            return percIVAFonte;
        }

        public String getSulframa() {
            return sulframa;
        }

        public String getTipoDescontoIsencao() {
            return tipoDescontoIsencao;
        }

        public String getTipoDocumento() {
            return tipoDocumento;
        }

        public String getTipoEmpresa() {
            return tipoEmpresa;
        }

        public String getUsaIVAFonteDiferenciado() {
            return usaIVAFonteDiferenciado;
        }

        public boolean isUsaCMVDiferenciado() {
            return usaCMVDiferenciado;
        }

        public boolean isAceitaVendaFracionada() {
            return aceitaVendaFracionada;
        }

        public boolean isCalculaST() {
            return calculaST;
        }

        /**
         * Returns the boxed value as is, which may be null. Callers that need a yes or no must
         * decide what null means.
         */
        public Boolean isContribuinte() {
            return contribuinte;
        }

        public boolean isFonteST() {
            return fonteST;
        }

        public boolean isIsentoDiferencaAliquotas() {
            return isentoDiferencaAliquotas;
        }

        public boolean isIsentoICMS() {
            return isentoICMS;
        }

        public boolean isIsentoIPI() {
            return isentoIPI;
        }

        public boolean isOrgaoPublico() {
            return orgaoPublico;
        }

        public boolean isOrgaoPublicoFederal() {
            return orgaoPublicoFederal;
        }

        public boolean isPlanoPagamentoNegociado() {
            return planoPagamentoNegociado;
        }

        /**
         * May return null, as explained at the field.
         */
        public Boolean isSimplesNacional() {
            return simplesNacional;
        }

        public boolean isUtilizaIESimplificada() {
            return utilizaIESimplificada;
        }

        public boolean isValidarMultiploVenda() {
            return validarMultiploVenda;
        }

        public void setAceitaVendaFracionada(boolean aceitaVendaFracionada) {
            this.aceitaVendaFracionada = aceitaVendaFracionada;
        }

        /**
         * atualizaSaldoDescontoFinanceiro is write-only through accessors. Read it from the field.
         */
        public void setAtualizaSaldoDescontoFinanceiro(boolean atualizaSaldoDescontoFinanceiro) {
            this.atualizaSaldoDescontoFinanceiro = atualizaSaldoDescontoFinanceiro;
        }

        public void setCalculaST(boolean calculaST) {
            this.calculaST = calculaST;
        }

        public void setContribuinte(Boolean contribuinte) {
            this.contribuinte = contribuinte;
        }

        public void setFonteST(boolean fonteST) {
            this.fonteST = fonteST;
        }

        public void setIsentoDiferencaAliquotas(boolean isentoDiferencaAliquotas) {
            this.isentoDiferencaAliquotas = isentoDiferencaAliquotas;
        }

        public void setIsentoICMS(boolean isentoICMS) {
            this.isentoICMS = isentoICMS;
        }

        public void setIsentoIPI(boolean isentoIPI) {
            this.isentoIPI = isentoIPI;
        }

        /**
         * monitorado has no getter. Read the public field.
         */
        public void setMonitorado(boolean monitorado) {
            this.monitorado = monitorado;
        }

        public void setOrgaoPublico(boolean orgaoPublico) {
            this.orgaoPublico = orgaoPublico;
        }

        public void setOrgaoPublicoFederal(boolean orgaoPublicoFederal) {
            this.orgaoPublicoFederal = orgaoPublicoFederal;
        }

        public void setPercComissao(Double percComissao) {
            this.percComissao = percComissao;
        }

        public void setPercDesconto(double percDesconto) {
            this.percDesconto = percDesconto;
        }

        public void setPercDescontoIsentoICMS(double percDescontoIsentoICMS) {
            this.percDescontoIsentoICMS = percDescontoIsentoICMS;
        }

        public void setPercIVAFonte(double percIVAFonte) {
            this.percIVAFonte = percIVAFonte;
        }

        public void setPlanoPagamentoNegociado(boolean planoPagamentoNegociado) {
            this.planoPagamentoNegociado = planoPagamentoNegociado;
        }

        public void setSimplesNacional(Boolean simplesNacional) {
            this.simplesNacional = simplesNacional;
        }

        public void setSulframa(String sulframa) {
            this.sulframa = sulframa;
        }

        public void setTipoDescontoIsencao(String tipoDescontoIsencao) {
            this.tipoDescontoIsencao = tipoDescontoIsencao;
        }

        public void setTipoDocumento(String tipoDocumento) {
            this.tipoDocumento = tipoDocumento;
        }

        public void setTipoEmpresa(String tipoEmpresa) {
            this.tipoEmpresa = tipoEmpresa;
        }

        public void setUsaIVAFonteDiferenciado(String usaIVAFonteDiferenciado) {
            this.usaIVAFonteDiferenciado = usaIVAFonteDiferenciado;
        }

        public void setUsaCMVDiferenciado(boolean usaCMVDiferenciado) {
            this.usaCMVDiferenciado = usaCMVDiferenciado;
        }

        public void setUtilizaIESimplificada(boolean utilizaIESimplificada) {
            this.utilizaIESimplificada = utilizaIESimplificada;
        }

        /**
         * validarCampanhaBrinde has no getter. Read the public field.
         */
        public void setValidarCampanhaBrinde(boolean validarCampanhaBrinde) {
            this.validarCampanhaBrinde = validarCampanhaBrinde;
        }

        public void setValidarMultiploVenda(boolean validarMultiploVenda) {
            this.validarMultiploVenda = validarMultiploVenda;
        }

        public Date getSulframaDtVenc() {
            return sulframaDtVenc;
        }

        public void setSulframaDtVenc(Date sulframaDtVenc) {
            this.sulframaDtVenc = sulframaDtVenc;
        }

        public void setTipoFJ(String tipoFJ)
        {
            this.tipoFJ = tipoFJ;
        }

        public void setConsumidorFinal(boolean consumidorFinal){this.consumidorFinal = consumidorFinal;}

        public String getTipoFJ()
        {
            return tipoFJ;
        }

        public boolean isConsumidorFinal(){
            return consumidorFinal;
        }


        public void setIsencaoSulframa(String isencao)
        {
            this.isencaoSulframa = isencao;
        }

        public String getIsencaoSulframa()
        {
            return isencaoSulframa;
        }

        public void setUtilizaDescontoIcms(boolean utilizaDescontoIcms) {
            this.utilizaDescontoIcms = utilizaDescontoIcms;
        }

        public boolean isUtilizaDescontoIcms() {
            return utilizaDescontoIcms;
        }

        public void setBloqueioSefaz(boolean bloqueioSefaz) {
            this.bloqueioSefaz = bloqueioSefaz;
        }

        public boolean isBloqueioSefaz() {
            return bloqueioSefaz;
        }

        public Date getValidadeIbama() {
            return validadeIbama;
        }

        public void setValidadeIbama(Date validadeIbama) {
            this.validadeIbama = validadeIbama;
        }

        public String getRegistroIbama() {
            return registroIbama;
        }

        public void setRegistroIbama(String registroIbama) {
            this.registroIbama = registroIbama;
        }

        /**
         * prazoAdicional has no getter. It is a primitive int that stays 0 when never set.
         */
        public void setPrazoAdicional(int prazoAdicional) {
            this.prazoAdicional = prazoAdicional;
        }

        public boolean isUsaCalculoStMt() {
            return usaCalculoStMt;
        }

        public void setUsaCalculoStMt(boolean usaCalculoStMt) {
            this.usaCalculoStMt = usaCalculoStMt;
        }

        /**
         * Named getIsAlterado rather than isAlterado because a field already carries that name.
         * Bean tools that look for isX or getX will see the property as "isAlterado".
         */
        public boolean getIsAlterado() {
            return isAlterado;
        }

        public void setIsAlterado(boolean alterado) {
            this.isAlterado = alterado;
        }
    }



    /**
     * Kept lazily: getStatus builds an empty StatusCliente on first call. The field itself can
     * still be null, for example right after construction or after setStatus(null).
     */
    public StatusCliente status;
    public String nome;
    public String fantasia;
    public String classificacao;
    public String cnpj;
    /**
     * Primitive code, 0 until set. toString prints it first.
     */
    public int codigo;
    public int codigoPrincipal;
    public String fantasiaCliPrinc;
    public String telefone;
    public String email;
    public String observacao;
    public PlanoPagamento planoPagamento;
    public RamoAtividade ramoAtividade;
    public String inscricaoMunicipal;
    public String inscricaoEstadual;
    /**
     * Capitalised field behind isPessoaFisica and setPessoaFisica.
     */
    public boolean PessoaFisica;

    //Flags
    public boolean bloqueado;

    /**
     * credito and cobranca have no lazy creation. Their getters may return null.
     */
    public Credito credito;
    public Cobranca cobranca;
    /**
     * Null until set. Nothing here derives it from order data.
     */
    public Date dtUltimaCompra;

    public String FreteDespacho;

    /**
     * Lazily created by getEndereco, so readers of the field itself must allow null.
     */
    public Endereco endereco;
    public String filialNF;

    public Praca praca;
    public String observacaoEntrega;

    /**
     * Plain text, null until set. ContatoCliente and ReferenciaCliente each have their own field
     * of the same name, unrelated to this one.
     */
    public String tipoOperacao;
    /**
     * Capitalised fields. They are read through getClasseVenda, getVIP and getOrigemPreco.
     */
    public String ClasseVenda;
    public String VIP;
    public String OrigemPreco;

    public ConfiguracoesCliente configuracoes;

    public Transportadora transportadora;
    /**
     * Boxed Double, so no freight value set reads null rather than 0.0. The same goes for
     * valorMaximoCobFrete.
     */
    public Double valorFrete;
    public Double valorMaximoCobFrete;
    public int codigoRede;
    public String rg;
    public String orgaoRG;
    public String pontoReferencia;
    public String telefoneCobranca;
    public String telefoneComercial;
    public String faxComercial;
    public String fax;
    /**
     * Boxed Boolean: true, false or null for unknown.
     */
    public Boolean predioProprio;
    public String observacaoCredito;
    public String telefone2;
    public String caixaPostal;
    /**
     * Both bank info slots are created on demand by their getters. They are two separate objects,
     * and filling one does not affect the other.
     */
    public InformacaoBancaria infBancarias1;
    public InformacaoBancaria infBancarias2;
    public String site;

    public String observacaoGerencial;
    public String emailNFE;

    public String criticaImportacao;
    /**
     * Boxed Integer, null until set. The same holds for codigoFV and codigoRCA.
     */
    public Integer checkouts;
    public Integer codigoFV;
    public Integer codigoRCA;

    /**
     * Commercial and billing addresses are separate Endereco objects, each created on demand by
     * its own getter. They are not copies of endereco.
     */
    public Endereco enderecoComercial;
    public Endereco enderecoCobranca;
    public int retornoImportacao;

    /**
     * Created as an empty ArrayList by getContatos when null. Adding through the returned list
     * changes this field.
     */
    public List<ContatoCliente> contatos;
    public String contato;

    /**
     * Four separate licences, all null until set, with no lazy getter. The expiry checks below
     * test each one for null first.
     */
    public Alvara alvaraFuncionamento;
    public Alvara alvaraPsicotropico;
    public Alvara alvaraAnvisa;
    public Alvara alvaraSUS;

    public String observacaoPedido;
    /**
     * Separate from Search.somenteClientePositivado, which only states a filter. This field
     * records the customer's own state.
     */
    public boolean positivado;

    /**
     * Single mix entry, null until setMix. It is unrelated to listaProdutosMix further down, which
     * holds a list of Produto.
     */
    public MixCliente mix;

    public List<ReferenciaCliente> referenciasComerciais;

    /**
     * A second, whole Cliente stored inside this one. Serializing this object also serializes that
     * one with all its nested objects, and a chain of such links is written in full.
     */
    public Cliente clienteAlterado;

    /**
     * Two flags set from outside. Nothing in this class combines them with bloqueado or status.
     */
    public boolean statusCodPrincipalBloqueado;
    public boolean statusCodPrincipalRedeBloqueado;

    /**
     * No lazy creation: getEnderecosEntrega returns null when no list has been set. Callers must
     * check before iterating or adding.
     */
    public List<EnderecoEntrega> enderecosEntrega;

    public GeoLocation geolocalizacao;

    public String descricaoRede;

    /**
     * Primitive double, 0.0 until set. It is independent of the credito object above.
     */
    public double creditoCliente;

    /**
     * Primitive flags that all start false: excluido, atendidoRoteiroAtual, pendenteEnvio,
     * planoPagamentoEspecial, rioLog and titulosAtrasados.
     */
    public boolean excluido;

    public boolean atendidoRoteiroAtual;

    public boolean pendenteEnvio;

    public boolean planoPagamentoEspecial;

    public boolean rioLog;

    /**
     * Primitive int, 0 until set. It is not derived from titulosAtrasados or the reverse; each is
     * set on its own.
     */
    public int diasAtrasos;

    public boolean titulosAtrasados;

    public String corClasseVenda;

    /**
     * Reads the isCadastroEmEdicao field declared just below. Java allows the getter to refer to
     * it before its declaration.
     */
    public boolean isCadastroEmEdicao() {
        return isCadastroEmEdicao;
    }

    /**
     * Starts false. This flag is independent of isEditando further down, and setting one does not
     * change the other.
     */
    public boolean isCadastroEmEdicao = false;

    public boolean isEdicaoPermitePracaNull() {
        return edicaoPermitePracaNull;
    }
    /**
     * Starts false. Like permiteCNPJNULL and permiteRamoAtividadeNull, it is a plain switch that
     * this class never consults itself.
     */
    public boolean edicaoPermitePracaNull = false;


    public void setCadastroEmEdicao(boolean cadastroEmEdicao) {
        isCadastroEmEdicao = cadastroEmEdicao;
    }

    public void setEdicaoPermitePracaNull(boolean edicaoPermitePracaNull) {
        this.edicaoPermitePracaNull = edicaoPermitePracaNull;
    }

    /**
     * Text with no format check, null until set.
     */
    public String corFaixaSort;

    public String getCorFaixaSort() {
        return corFaixaSort;
    }

    public void setCorFaixaSort(String corFaixaSort) {
        this.corFaixaSort = corFaixaSort;
    }

    /**
     * Starts false. Nothing here ties it to PessoaFisica, so both flags may be true together.
     */
    public boolean forcaClientePJ;


    /**
     * Starts as "" rather than null, so getTurnoEntrega returns empty text for a customer with no
     * shift set, until setTurnoEntrega(null) is called.
     */
    public String turnoEntrega = "";

    public boolean isForcaClientePJ() {
        return forcaClientePJ;
    }

    public void setForcaClientePJ(boolean forcaClientePJ) {
        this.forcaClientePJ = forcaClientePJ;
    }

    /**
     * Primitive int, 0 until set.
     */
    public int codUsur1;

    public int getCodUsur1() { return codUsur1; }

    public void setCodUsur1(int codUsur1) { this.codUsur1 = codUsur1; }

    public boolean utilizaPedidoClienteNfe;

    public void setUtilizaPedidoClienteNfe(boolean utilizaPedidoClienteNfe) {
        this.utilizaPedidoClienteNfe = utilizaPedidoClienteNfe;
    }

    public boolean isUtilizaPedidoClienteNfe() {
        return utilizaPedidoClienteNfe;
    }



    public String contatoFinanceiro;
    public String comprador;
    public Date dataAniversarioComprador;

    /**
     * Boxed Integer fields: null means no value given, which is different from 0.
     */
    public Integer ticketMedio;
    public Integer numAssentos;
    public String mercado;
    public Integer qtCheckoutVarejo;

    /**
     * Null until set through setDtultalter. It is separate from quantidadeDiasUltimaAtualizacao,
     * which is not computed from it here.
     */
    public Date dtultalter;

    /**
     * Boxed Booleans for calling days, Monday to Saturday. Each may be true, false or null, and
     * the is... accessors return them without a default.
     */
    public Boolean diasLigarSEG;
    public Boolean diasLigarTER;
    public Boolean diasLigarQUA;
    public Boolean diasLigarQUI;
    public Boolean diasLigarSAB;
    public Boolean diasLigarSEX;

    /**
     * Visit days follow the same pattern as the calling days: Monday to Saturday, boxed, with null
     * possible.
     */
    public Boolean diasVisitaSEG;
    public Boolean diasVisitaTER;
    public Boolean diasVisitaQUA;
    public Boolean diasVisitaQUI;
    public Boolean diasVisitaSAB;
    public Boolean diasVisitaSEX;

    public String whatsappComercial;

    /**
     * Primitive flag, false until set.
     */
    public boolean validarLimiteBonificacao;

    public int quantidadeDiasUltimaAtualizacao;

    /**
     * Both start false. They are plain switches that this class does not read itself.
     */
    public boolean permiteCNPJNULL = false;
    public boolean permiteRamoAtividadeNull = false;


    public boolean isPermiteCNPJNULL() {
        return permiteCNPJNULL;
    }

    public void setPermiteCNPJNULL(boolean permiteCNPJNULL) {
        this.permiteCNPJNULL = permiteCNPJNULL;
    }

    public boolean isValidarLimiteBonificacao() {
        return validarLimiteBonificacao;
    }

    public void setValidarLimiteBonificacao(boolean validarLimiteBonificacao) {
        this.validarLimiteBonificacao = validarLimiteBonificacao;
    }

    public int getQuantidadeDiasUltimaAtualizacao() {
        return quantidadeDiasUltimaAtualizacao;
    }

    public void setQuantidadeDiasUltimaAtualizacao(int quantidadeDiasUltimaAtualizacao) {
        this.quantidadeDiasUltimaAtualizacao = quantidadeDiasUltimaAtualizacao;
    }

    /**
     * Capitalised field behind getRoteiroVisita and setRoteiroVisita. It is null until set.
     */
    public RoteiroVisitaCliente RoteiroVisita;

    public RoteiroVisitaCliente getRoteiroVisita() {
        return RoteiroVisita;
    }

    public void setRoteiroVisita(RoteiroVisitaCliente roteiroVisita) {
        RoteiroVisita = roteiroVisita;
    }

    public boolean isUsaDebCredRCA() {
        return usaDebCredRCA;
    }

    /**
     * Declared after its getter, which is legal in Java. It starts false.
     */
    public boolean usaDebCredRCA;

    public void setUsaDebCredRCA(boolean usaDebCredRCA) {
        this.usaDebCredRCA = usaDebCredRCA;
    }

    /**
     * Null until set. No lazy creation is done in getListaProdutosMix.
     */
    public List<Produto> listaProdutosMix;

    public List<Produto> getListaProdutosMix() {
        return listaProdutosMix;
    }

    public void setListaProdutosMix(List<Produto> listaProdutosMix) {
        this.listaProdutosMix = listaProdutosMix;
    }



    /**
     * Capitalised field behind isRepasse and setRepasse.
     */
    public boolean Repasse;

    public boolean isRepasse() {
        return Repasse;
    }

    public void setRepasse(boolean repasse) {
        Repasse = repasse;
    }



    /**
     * Kept directly on Cliente rather than inside an Alvara. isAlvaraCRFVencido reads it without
     * any number check.
     */
    public Date DataVencimentoCRF;

    public Date getDataVencimentoCRF() {
        return DataVencimentoCRF;
    }

    public void setDataVencimentoCRF(Date dataVencimentoCRF) {
        DataVencimentoCRF = dataVencimentoCRF;
    }


    public void setOrigemPreco(String origemPreco) { this.OrigemPreco = origemPreco; }

    public String getOrigemPreco() {
        return this.OrigemPreco;
    }

    public String getVIP(){return VIP;}

    public void setVIP(String VIP) {this.VIP = VIP; }

    public String getClasseVenda() {
        return ClasseVenda;
    }

    /**
     * Primitive flag behind isPossuibenffiscal and setPossuibenffiscal, false until set.
     */
    public boolean possuibenffiscal;
    public boolean isPossuibenffiscal() {
        return possuibenffiscal;
    }

    public void setPossuibenffiscal(boolean possuibenffiscal) {
        this.possuibenffiscal = possuibenffiscal;
    }

    public String getClassificacao() {
        return classificacao;
    }

    public String getCnpj() {
        return cnpj;
    }

    public Cobranca getCobranca() {
        return cobranca;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getCodigoPrincipal() {return codigoPrincipal;}

    public int getCodigoRede() {
        return codigoRede;
    }

    /**
     * Creates an empty ConfiguracoesCliente on the first call and stores it, so later calls return
     * the same object and changes through it persist. Use this getter rather than the field to
     * avoid null. Calling it on a fresh Cliente makes configuracoes non-null as a side effect.
     */
    public ConfiguracoesCliente getConfiguracoes() {
        if (this.configuracoes == null){
            this.configuracoes = new ConfiguracoesCliente();
        }
        return configuracoes;
    }

    public String getContato() {
        return contato;
    }

    public Credito getCredito() {
        return credito;
    }

    public Date getDtUltimaCompra() {
        return dtUltimaCompra;
    }

    public String getEmail() {
        if (email != null)
            return email.trim();
        return email;
    }

    /**
     * Creates and stores an empty Endereco on first call, so callers can chain getEndereco()
     * safely. After that it returns the same instance.
     */
    public Endereco getEndereco() {
        if (endereco == null)
            endereco = new Endereco();

        return endereco;
    }

    public String getFantasia() {
        return fantasia;
    }

    public String getFantasiaCliPrinc() {return fantasiaCliPrinc;}

    public String getFilialNF() {
        return filialNF;
    }

    public String getFreteDespacho() {
        return FreteDespacho;
    }

    public String getInscricaoEstadual() {
        return inscricaoEstadual;
    }

    public String getInscricaoMunicipal() {
        return inscricaoMunicipal;
    }

    public String getNome() {
        return nome;
    }

    public String getTurnoEntrega() { return turnoEntrega; }

    public void setTurnoEntrega(String turnoEntrega) { this.turnoEntrega = turnoEntrega; }

    public String getObservacao() {
        return observacao;
    }

    public String getObservacaoEntrega() {
        return observacaoEntrega;
    }

    public PlanoPagamento getPlanoPagamento() {
        return planoPagamento;
    }

    public Praca getPraca() {
        return praca;
    }

    public RamoAtividade getRamoAtividade() {
        return ramoAtividade;
    }

    /**
     * Creates and stores an empty StatusCliente on first call, with bloqueado false. This works
     * because an inner class can be instantiated from an instance method of the enclosing class.
     */
    public StatusCliente getStatus() {
        if (status == null)
            status = new StatusCliente();

        return status;
    }

    public String getTelefone() {
        return telefone;
    }

    public Transportadora getTransportadora() {
        return transportadora;
    }

    public Double getValorFrete() {
        return valorFrete;
    }

    public Double getValorMaximoCobFrete() {
        return valorMaximoCobFrete;
    }

    /**
     * Reads Cliente.bloqueado only. It does not look at getStatus().bloqueado or the
     * statusCodPrincipal flags.
     */
    public boolean isBloqueado() {
        return bloqueado;
    }

    public boolean isPessoaFisica() {
        return PessoaFisica;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setClasseVenda(String classeVenda) {
        ClasseVenda = classeVenda;
    }

    public void setClassificacao(String classificacao) {
        this.classificacao = classificacao;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCobranca(Cobranca cobranca) {
        this.cobranca = cobranca;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setCodigoPrincipal(int codigoPrincipal) {this.codigoPrincipal = codigoPrincipal;}

    public void setCodigoRede(int codigoRede) {
        this.codigoRede = codigoRede;
    }

    public void setConfiguracoes(ConfiguracoesCliente configuracoes) {
        this.configuracoes = configuracoes;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public void setCredito(Credito credito) {
        this.credito = credito;
    }

    public void setDtUltimaCompra(Date dtUltimaCompra) {
        this.dtUltimaCompra = dtUltimaCompra;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public void setFantasiaCliPrinc(String fantasiaCliPrinc) {this.fantasiaCliPrinc = fantasiaCliPrinc;}

    public void setFilialNF(String filialNF) {
        this.filialNF = filialNF;
    }

    public void setFreteDespacho(String freteDespacho) {
        FreteDespacho = freteDespacho;
    }

    public void setInscricaoEstadual(String inscricaoEstadual) {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    public void setInscricaoMunicipal(String inscricaoMunicipal) {
        this.inscricaoMunicipal = inscricaoMunicipal;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean isExcluido() {return excluido;}

    public void setExcluido(boolean excluido) {this.excluido = excluido;}

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setObservacaoEntrega(String observacaoEntrega) {
        this.observacaoEntrega = observacaoEntrega;
    }

    public void setPessoaFisica(boolean pessoaFisica) {
        PessoaFisica = pessoaFisica;
    }

    public void setPlanoPagamento(PlanoPagamento planoPagamento) {
        this.planoPagamento = planoPagamento;
    }

    public void setPraca(Praca praca) {
        this.praca = praca;
    }

    public void setRamoAtividade(RamoAtividade ramoAtividade) {
        this.ramoAtividade = ramoAtividade;
    }

    public boolean isPermiteRamoAtividadeNull() {
        return permiteRamoAtividadeNull;
    }

    public void setPermiteRamoAtividadeNull(boolean permiteRamoAtividadeNull) {
        this.permiteRamoAtividadeNull = permiteRamoAtividadeNull;
    }

    public void setStatus(StatusCliente status) {
        this.status = status;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setTransportadora(Transportadora transportadora) {
        this.transportadora = transportadora;
    }

    public void setValorFrete(Double valorFrete) {
        this.valorFrete = valorFrete;
    }

    public void setValorMaximoCobFrete(Double valorMaximoCobFrete) {
        this.valorMaximoCobFrete = valorMaximoCobFrete;
    }

    public String getTipoOperacao(){
        return tipoOperacao;
    }


    public void setTipoOperacao(String tipoOperacao){
        this.tipoOperacao = tipoOperacao;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getOrgaoRG() {
        return orgaoRG;
    }

    public void setOrgaoRG(String orgaoRG) {
        this.orgaoRG = orgaoRG;
    }

    public String getPontoReferencia() {
        return pontoReferencia;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public String getTelefoneCobranca() {
        return telefoneCobranca;
    }

    public void setTelefoneCobranca(String telefoneCobranca) {
        this.telefoneCobranca = telefoneCobranca;
    }

    public String getTelefoneComercial() {
        return telefoneComercial;
    }

    public void setTelefoneComercial(String telefoneComercial) {
        this.telefoneComercial = telefoneComercial;
    }

    public String getFaxComercial() {
        return faxComercial;
    }

    public void setFaxComercial(String faxComercial) {
        this.faxComercial = faxComercial;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * Returns the boxed field, which may be null.
     */
    public Boolean isPredioProprio() {
        return predioProprio;
    }

    public void setPredioProprio(Boolean predioProprio) {
        this.predioProprio = predioProprio;
    }

    public String getObservacaoCredito() {
        return observacaoCredito;
    }

    public void setObservacaoCredito(String observacaoCredito) {
        this.observacaoCredito = observacaoCredito;
    }

    public String getTelefone2() {
        return telefone2;
    }

    public void setTelefone2(String telefone2) {
        this.telefone2 = telefone2;
    }

    public String getCaixaPostal() {
        return caixaPostal;
    }

    public void setCaixaPostal(String caixaPostal) {
        this.caixaPostal = caixaPostal;
    }

    /**
     * Both bank info getters create and store an empty InformacaoBancaria on first call.
     * setInfBancarias1(null) brings back a fresh empty object on the next read.
     */
    public InformacaoBancaria getInfBancarias1() {
        if (infBancarias1 == null)
            infBancarias1 = new InformacaoBancaria();

        return infBancarias1;
    }

    public void setInfBancarias1(InformacaoBancaria infBancarias1) {
        this.infBancarias1 = infBancarias1;
    }

    public InformacaoBancaria getInfBancarias2() {
        if (infBancarias2 == null)
            infBancarias2 = new InformacaoBancaria();

        return infBancarias2;
    }

    public void setInfBancarias2(InformacaoBancaria infBancarias2) {
        this.infBancarias2 = infBancarias2;
    }

    public Cliente getClienteAlterado() {
        return clienteAlterado;
    }

    public void setClienteAlterado(Cliente clienteAlterado) {
        this.clienteAlterado = clienteAlterado;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getObservacaoGerencial() {
        return observacaoGerencial;
    }

    public void setObservacaoGerencial(String observacaoGerencial) {
        this.observacaoGerencial = observacaoGerencial;
    }

    public String getEmailNFE() {
        if (emailNFE != null)
            return emailNFE.trim();
        return emailNFE;
    }

    public void setEmailNFE(String emailNFE) {
        this.emailNFE = emailNFE;
    }

    public String getCriticaImportacao() {
        return criticaImportacao;
    }

    public void setCriticaImportacao(String criticaImportacao) {
        this.criticaImportacao = criticaImportacao;
    }
    public Integer getCheckouts() {
        return checkouts;
    }

    public void setCheckouts(Integer checkouts) {
        this.checkouts = checkouts;
    }

    public Integer getCodigoFV() {
        return codigoFV;
    }

    public void setCodigoFV(Integer codigoFV) {
        this.codigoFV = codigoFV;
    }

    public Integer getCodigoRCA() {
        return codigoRCA;
    }

    public void setCodigoRCA(Integer codigoRCA) {
        this.codigoRCA = codigoRCA;
    }

    /**
     * Creates and stores an empty Endereco on first call. This is a separate instance from
     * getEndereco and getEnderecoCobranca.
     */
    public Endereco getEnderecoComercial()
    {
        if (enderecoComercial == null)
        {
            enderecoComercial = new Endereco();
        }

        return enderecoComercial;
    }

    public void setEnderecoComercial(Endereco enderecoComercial)
    {
        this.enderecoComercial = enderecoComercial;
    }

    /**
     * Same lazy pattern as getEnderecoComercial, with its own instance.
     */
    public Endereco getEnderecoCobranca()
    {
        if (enderecoCobranca == null)
        {
            enderecoCobranca =  new  Endereco();
        }

        return enderecoCobranca;
    }

    public void setEnderecoCobranca(Endereco enderecoCobranca)
    {
        this.enderecoCobranca = enderecoCobranca;
    }

    public int getRetornoImportacao() {
        return retornoImportacao;
    }

    public void setRetornoImportacao(int retornoImportacao) {
        this.retornoImportacao = retornoImportacao;
    }

    /**
     * Creates and stores an empty ArrayList when the field is null. Items added to the returned
     * list are therefore kept on this customer.
     */
    public List<ContatoCliente> getContatos() {
        if (contatos == null)
            contatos = new ArrayList<ContatoCliente>();
        return contatos;
    }

    public void setContatos(List<ContatoCliente> contatos)
    {
        this.contatos = contatos;
    }

    public Alvara getAlvaraFuncionamento() { return this.alvaraFuncionamento; }

    public void setAlvaraFuncionamento(Alvara alvaraFuncionamento){ this.alvaraFuncionamento = alvaraFuncionamento; }

    public Alvara getAlvaraPsicotropico() { return this.alvaraPsicotropico; }

    public void setAlvaraPsicotropico(Alvara alvaraPsicotropico){ this.alvaraPsicotropico = alvaraPsicotropico; }

    public Alvara getAlvaraAnvisa(){ return alvaraAnvisa; }

    public void setAlvaraAnvisa(Alvara alvaraAnvisa){ this.alvaraAnvisa = alvaraAnvisa; }

    public Alvara getAlvaraSUS(){ return alvaraSUS; }

    public void setAlvaraSUS(Alvara alvaraSUS){ this.alvaraSUS = alvaraSUS; }

    /**
     * Reports an expired operating licence. It needs all three: a licence object, a number for
     * which Primitives.IsNullOrEmpty is false, and an expiry date strictly before today. Dates are
     * compared as Joda LocalDate values in the default time zone, so the time of day is ignored.
     * For example, a due date of yesterday gives true, while today or later gives false. The
     * result is a boxed Boolean but is never null.
     */
    public Boolean isAlvaraFuncionamentoVencido() {
        // When DataVencimento is null the expression uses today's date. Today is not before today,
        // so a numbered licence with no date never counts as expired. A null licence or a blank
        // number short-circuits to false before any date is built.
        if (this.alvaraFuncionamento != null &&
                !Primitives.IsNullOrEmpty(this.alvaraFuncionamento.getNumero()) &&
                (this.alvaraFuncionamento.DataVencimento == null
                        ? new LocalDate(new LocalDate()) :
                        new LocalDate(this.alvaraFuncionamento.getDataVencimento()))
                        .compareTo(new LocalDate()) < 0) {
            return true;
        }

        return false;
    }


    /**
     * Checks only the customer-level DataVencimentoCRF: null gives false, and a date before today,
     * as a LocalDate in the default zone, gives true. Unlike the other checks, no licence number
     * is needed.
     */
    public Boolean isAlvaraCRFVencido() {
        if (this.DataVencimentoCRF != null &&
                (new LocalDate(this.DataVencimentoCRF)
                ).compareTo(new LocalDate()) < 0) {
            return true;
        }

        return false;
    }


    /**
     * Same rule as isAlvaraFuncionamentoVencido, applied to alvaraAnvisa: it needs a non-null
     * licence, a number, and an expiry before today. A missing date counts as today and so gives
     * false.
     */
    public Boolean isAlvaraAnvisaVencido() {
        if (this.alvaraAnvisa != null &&
                !Primitives.IsNullOrEmpty(this.alvaraAnvisa.getNumero()) &&
                (this.alvaraAnvisa.DataVencimento == null
                        ? new LocalDate(new LocalDate()) :
                        new LocalDate(this.alvaraAnvisa.getDataVencimento()))
                        .compareTo(new LocalDate()) < 0) {
            return true;
        }

        return false;
    }

    /**
     * Same rule again, for alvaraSUS. A licence due exactly today still returns false, because
     * compareTo must be below zero.
     */
    public Boolean isAlvaraSUSVencido() {
        if (this.alvaraSUS != null &&
                !Primitives.IsNullOrEmpty(this.alvaraSUS.getNumero()) &&
                (this.alvaraSUS.DataVencimento == null
                        ? new LocalDate(new LocalDate()) :
                        new LocalDate(this.alvaraSUS.getDataVencimento()))
                        .compareTo(new LocalDate()) < 0) {
            return true;
        }

        return false;
    }

    public String getObservacaoPedido() {
        return observacaoPedido;
    }

    public void setObservacaoPedido(String observacaoPedido) {
        this.observacaoPedido = observacaoPedido;
    }

    public boolean isPositivado() {
        return positivado;
    }

    public void setPositivado(boolean positivado) {
        this.positivado = positivado;
    }

    public MixCliente getMix() { return mix; }

    public void setMix(MixCliente mix) { this.mix = mix; }

    /**
     * Creates and stores an empty list on first call, like getContatos. References added to it
     * stay on the customer.
     */
    public List<ReferenciaCliente> getReferenciasComerciais() {
        if (referenciasComerciais == null)
            referenciasComerciais = new ArrayList<>();
        return referenciasComerciais;
    }

    public void setReferenciasComerciais(List<ReferenciaCliente> referenciasComerciais) {
        this.referenciasComerciais = referenciasComerciais;
    }

    public boolean isStatusCodPrincipalBloqueado() {
        return statusCodPrincipalBloqueado;
    }

    public void setStatusCodPrincipalBloqueado(boolean statusCodPrincipalBloqueado) {
        this.statusCodPrincipalBloqueado = statusCodPrincipalBloqueado;
    }

    public boolean isStatusCodPrincipalRedeBloqueado() {
        return statusCodPrincipalRedeBloqueado;
    }

    public void setStatusCodPrincipalRedeBloqueado(boolean statusCodPrincipalRedeBloqueado) {
        this.statusCodPrincipalRedeBloqueado = statusCodPrincipalRedeBloqueado;
    }

    /**
     * No lazy creation here, unlike getContatos. It may return null.
     */
    public List<EnderecoEntrega> getEnderecosEntrega() {
        return enderecosEntrega;
    }

    public void setEnderecosEntrega(List<EnderecoEntrega> enderecosEntrega) {
        this.enderecosEntrega = enderecosEntrega;
    }

    public GeoLocation getGeolocalizacao() {
        return geolocalizacao;
    }

    public void setGeolocalizacao(GeoLocation geolocalizacao) {
        this.geolocalizacao = geolocalizacao;
    }

    public String getDescricaoRede() {
        return descricaoRede;
    }

    public void setDescricaoRede(String descricaoRede) {
        this.descricaoRede = descricaoRede;
    }

    public double getCreditoCliente() { return creditoCliente; }

    public void setCreditoCliente(double creditoCliente) { this.creditoCliente = creditoCliente; }

    public boolean isAtendidoRoteiroAtual() {
        return atendidoRoteiroAtual;
    }

    public void setAtendidoRoteiroAtual(boolean atendidoRoteiroAtual) {
        this.atendidoRoteiroAtual = atendidoRoteiroAtual;
    }

    public boolean isPendenteEnvio() {
        return pendenteEnvio;
    }

    public void setPendenteEnvio(boolean pendenteEnvio) {
        this.pendenteEnvio = pendenteEnvio;
    }

    public boolean isPlanoPagamentoEspecial() {
        return planoPagamentoEspecial;
    }

    public void setPlanoPagamentoEspecial(boolean planoPagamentoEspecial) {
        this.planoPagamentoEspecial = planoPagamentoEspecial;
    }

     public boolean isRioLog() {
        return rioLog;
    }

    public void setRioLog(boolean rioLog) {
        this.rioLog = rioLog;
    }

    public int getDiasAtrasos() {
        return diasAtrasos;
    }

    public void setDiasAtrasos(int diasAtrasos) {
        this.diasAtrasos = diasAtrasos;
    }

    public boolean isTitulosAtrasados() {
        return titulosAtrasados;
    }

    public void setTitulosAtrasados(boolean titulosAtrasados) {
        this.titulosAtrasados = titulosAtrasados;
    }

    public String getCorClasseVenda() {
        return corClasseVenda;
    }

    public void setCorClasseVenda(String corClasseVenda) {
        this.corClasseVenda = corClasseVenda;
    }

    /**
     * Formats as "codigo - nome". For example, code 123 with name "Loja Centro" gives "123 - Loja
     * Centro". A null nome prints as the text "null", because String.format renders null arguments
     * that way.
     */
    @Override
    public String toString() {
        return String.format("%s - %s", this.codigo, this.nome);
    }

    public String getContatoFinanceiro()
    {
        return contatoFinanceiro;
    }

    public void setContatoFinanceiro(String contatoFinanceiro)
    {
        this.contatoFinanceiro = contatoFinanceiro;
    }

    public String getComprador()
    {
        return comprador;
    }

    public void setComprador(String comprador)
    {
        this.comprador = comprador;
    }

    public Date getDataAniversarioComprador() {
        return dataAniversarioComprador;
    }

    public void setDataAniversarioComprador(Date dataAniversarioComprador)
    {
        this.dataAniversarioComprador = dataAniversarioComprador;
    }

    /**
     * Returns the boxed flag, which may be null. Unboxing it in a condition throws
     * NullPointerException when no value was set. The same holds for every diasLigar and
     * diasVisita accessor.
     */
    public Boolean isDiasLigarSEG() {
        return diasLigarSEG;
    }

    public void setDiasLigarSEG(Boolean diasLigarSEG) {
        this.diasLigarSEG = diasLigarSEG;
    }

    public Boolean isDiasLigarTER() {
        return diasLigarTER;
    }

    public void setDiasLigarTER(Boolean diasLigarTER) {
        this.diasLigarTER = diasLigarTER;
    }

    public Boolean isDiasLigarQUA() {
        return diasLigarQUA;
    }

    public void setDiasLigarQUA(Boolean diasLigarQUA) {
        this.diasLigarQUA = diasLigarQUA;
    }

    public Boolean isDiasLigarQUI() {
        return diasLigarQUI;
    }

    public void setDiasLigarQUI(Boolean diasLigarQUI) {
        this.diasLigarQUI = diasLigarQUI;
    }

    public Boolean isDiasLigarSEX() {
        return diasLigarSEX;
    }

    public void setDiasLigarSEX(Boolean diasLigarSEX) {
        this.diasLigarSEX = diasLigarSEX;
    }

    public Boolean isDiasVisitaSEG() {
        return diasVisitaSEG;
    }

    public void setDiasVisitaSEG(Boolean diasVisitaSEG) {
        this.diasVisitaSEG = diasVisitaSEG;
    }

    public Boolean isDiasVisitaTER() {
        return diasVisitaTER;
    }

    public void setDiasVisitaTER(Boolean diasVisitaTER) {
        this.diasVisitaTER = diasVisitaTER;
    }

    public Boolean isDiasVisitaQUA() {
        return diasVisitaQUA;
    }

    public void setDiasVisitaQUA(Boolean diasVisitaQUA) {
        this.diasVisitaQUA = diasVisitaQUA;
    }

    public Boolean isDiasVisitaQUI() {
        return diasVisitaQUI;
    }

    public void setDiasVisitaQUI(Boolean diasVisitaQUI) {
        this.diasVisitaQUI = diasVisitaQUI;
    }

    public Boolean isDiasVisitaSEX() {
        return diasVisitaSEX;
    }

    public void setDiasVisitaSEX(Boolean diasVisitaSEX) {
        this.diasVisitaSEX = diasVisitaSEX;
    }

    public String getWhatsappComercial() {
        return whatsappComercial;
    }

    public void setWhatsappComercial(String whatsappComercial) {
        this.whatsappComercial = whatsappComercial;
    }

    public String getMercado() {
        return mercado;
    }

    public void setMercado(String mercado) {
        this.mercado = mercado;
    }

    public Integer getNumAssentos() {
        return numAssentos;
    }

    public void setNumAssentos(Integer numAssentos) {
        this.numAssentos = numAssentos;
    }

    public Integer getTicketMedio() {
        return ticketMedio;
    }

    public void setTicketMedio(Integer ticketMedio) {
        this.ticketMedio = ticketMedio;
    }

    public Integer getQtCheckoutVarejo() {
        return qtCheckoutVarejo;
    }

    public void setQtCheckoutVarejo(Integer qtCheckoutVarejo) {
        this.qtCheckoutVarejo = qtCheckoutVarejo;
    }

    public Boolean isDiasLigarSAB() {
        return diasLigarSAB;
    }

    public void setDiasLigarSAB(Boolean diasLigarSAB) {
        this.diasLigarSAB = diasLigarSAB;
    }

    public Boolean isDiasVisitaSAB() {
        return diasVisitaSAB;
    }

    public void setDiasVisitaSAB(Boolean diasVisitaSAB) {
        this.diasVisitaSAB = diasVisitaSAB;
    }

    /**
     * Stores the given Date reference as is.
     */
    public void setDtultalter(Date dtultalter) {
        this.dtultalter = dtultalter;
    }

    public Date getDtultalter() {
        return dtultalter;
    }

    /**
     * The field and the method below share the name isEditando, which Java allows. This flag is
     * independent of isCadastroEmEdicao, and each has its own setter.
     */
    public boolean isEditando;

    public boolean isEditando(){
        return this.isEditando;
    }

    public void setEditando(boolean isEditando) {
        this.isEditando = isEditando;
    }


}
