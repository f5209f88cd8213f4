package selratia.android.BLL;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Events.DuplicarPedidoEvent;
import selratia.android.BLL.Events.DuplicarPedidoEventType;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Filial;
import selratia.android.Entity.MarcaProduto;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Representante;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;

public class Pedidos {

    public selratia.android.DAL.Representantes representantesDAL = new selratia.android.DAL.Representantes();

    public selratia.android.DAL.Clientes clientesDAL = new selratia.android.DAL.Clientes();

    public selratia.android.DAL.Criticas criticasDAL = new selratia.android.DAL.Criticas();

    

    /**
     * This field is not initialized in this class. It must be assigned before any method that
     * delegates to it is called.
     */
    public selratia.android.DAL.Pedidos oPedidosDAL;

    public boolean vBloqAlteracaoCobranca;

    public boolean vBloqAlteracoesCondicaoComercial;

    public boolean InAlteracaoPlPag = false;

    

    /**
     * Builds a new order for client codCliDupl from oPedido. It copies filial, sale type, payment,
     * carriers, freight and items, and reports each step through DuplicarPedidoEvent. It throws
     * BLLGeneralException when a client change crosses filiais or the client has a SEFAZ block.
     * Items that fail are reported and skipped, not thrown.
     */
    public Pedido DuplicarPedido(Pedido oPedido, int codCliDupl, Boolean vMntPrDesc, Boolean vMntQt, boolean isTrocaCliente) throws BLLGeneralException
    {
        Pedido novoPedido;

        boolean VerificaBloqueioSefaz = Configuracoes.ObterConfiguracaoFilialBoolean("99", "VERIFICABLOQUEIOSEFAZ", false);
        		
        // Carrega o cliente
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Carregando dados do cliente."));
        Clientes oClientes = new Clientes();
        Cliente oCliente = oClientes.CarregarCliente(codCliDupl, false, false, isTrocaCliente);
        oClientes.Dispose();
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Dados do cliente carregados com sucesso."));

        // Inicia um novo pedido
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Iniciando novo pedido."));
        novoPedido = this.IniciarNovoPedido(oCliente, oPedido.isBroker(), oPedido.getTipoBroker(), oPedido.getConfiguracoes().getModoProcessamentoPedido(), oPedido);
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Pedido iniciado com sucesso."));

        Boolean vMant_PrDesconto = vMntPrDesc;
        Boolean vMant_Qtd_Ite = vMntQt;
        // Combo SKU orders and progressive-discount campaign orders never keep the original price
        // or discount, but always keep quantities. This overrides the caller's vMntPrDesc and
        // vMntQt.
        if (oPedido.isComboSku())
        {
            Pedidos oPed = new Pedidos();
            oPed.preencherListaProdutoBasePedido(novoPedido);
            oPed.removerMegadescontoEdicao(novoPedido);
            vMant_PrDesconto = false;
            vMant_Qtd_Ite = true;
        }

        if (oPedido.isCampanhaDescontoProgressivo())
        {
            Pedidos oPed = new Pedidos();
            oPed.preencherListaProdutoBasePedido(novoPedido);
            oPed.removerCampanhaDescontoProgressivo(novoPedido);
            oPed.Dispose();
            vMant_PrDesconto = false;
            vMant_Qtd_Ite = true;
        }

        if (isTrocaCliente)
        {
            // On a client change, the billing forecast is today, or tomorrow when
            // PREVISAO_FATURAMENTO_DIA_MAIS_UM is on.
            LocalDate dataPrevisaoFaturamento = LocalDate.now();

            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PREVISAO_FATURAMENTO_DIA_MAIS_UM", false)) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                dataPrevisaoFaturamento = LocalDate.fromCalendarFields(cal);
            }

            novoPedido.setDataPrevisaoFaturamento(dataPrevisaoFaturamento.toDate());
        }

        novoPedido.setTurnoEntrega(oPedido.getTurnoEntrega());

        
        // The new order becomes the app's current order before filial, sale type, payment and
        // items are applied to it.
        App.setPedido(novoPedido);

        // Seleciona a filial
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo filial do pedido."));
        // If no available filial matches the original's code, the new order keeps its initial
        // filial and no success event is sent.
        for (Filial f : novoPedido.getFiliaisDisponiveis()) {
            if (f.getCodigo().equals(oPedido.getFilial().getCodigo())) {
                this.AlterarFilialPedido(novoPedido, f.getCodigo());
                this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Filial definida com sucesso."));
                break;
            }
        }

        // temClienteManual ends up true only when the client's NF filial is not among the new
        // order's available filiais. An empty filial code on either side clears both flags below.
        boolean temClienteManual = true;
        boolean podeUsarPedidoAlternativo;

        // Verifica se a filial NF do cliente está entre as filiais disponíveis do novo pedido
        for (Filial f : novoPedido.getFiliaisDisponiveis()) {
            if (f.getCodigo().equals(oCliente.getFilialNF())){
                temClienteManual = false;
            }
        }

        // O pedido original tem Filial DIFERENTE da Filial NF do Cliente
        if (!oPedido.getFilial().getCodigo().equals("") && !oCliente.getFilialNF().equals(""))
        {
            podeUsarPedidoAlternativo = !oPedido.getFilial().getCodigo().equals(oCliente.getFilialNF());
        }
        else
        {
            podeUsarPedidoAlternativo = false;
            temClienteManual = false;
        }

        // O usuário pode utilizar outro cliente na troca, desde que pertença a mesma filial do pedido original
        if (isTrocaCliente && oPedido.getCliente().getCodigo() != codCliDupl)
        {
            // && binds tighter than ||, so this throws when temClienteManual is true, or when
            // podeUsarPedidoAlternativo is true and the user holds access 200/16.
            if (temClienteManual || podeUsarPedidoAlternativo && App.getUsuario().CheckIfAccessIsGranted(200, 16))
            {
                throw new BLLGeneralException("O cliente selecionado na troca de cliente, não pertence a mesma filial do pedido original. Não é possível realizar a troca de cliente!");
            }

        }

        // The SEFAZ block is enforced only when the filial "99" setting VERIFICABLOQUEIOSEFAZ is
        // false.
        if (!VerificaBloqueioSefaz && oCliente.getConfiguracoes().isBloqueioSefaz())
        {
            throw new BLLGeneralException("Cliente com bloqueio SEFAZ!\nDigitação do pedido de venda não pode ser realizada.");
        }

        // Seleciona a filial NF
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo filial NF do pedido."));
        // The NF filial is copied only when the new order uses a specific filial and the original
        // has one set.
        if (novoPedido.isUsaFilialEspecifica() && oPedido.getFilialNF() != null) {
            for (Filial f : novoPedido.getFiliaisDisponiveis()) {
                if (f.getCodigo().equals(oPedido.getFilialNF().getCodigo())) {
                    this.AlterarFilialNFPedido(novoPedido, f.getCodigo());
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Filial definida com sucesso."));
                    break;
                }
            }
        }

        // Seleciona o tipo de venda
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo tipo de venda."));
        for (TipoVenda tv : novoPedido.getTiposVendaDisponiveis()) {
            if (tv.getCodigo() == oPedido.getTipoVenda().getCodigo()) {
                this.AlterarTipoVenda(novoPedido, tv, vMant_PrDesconto);
                // Sale type 8 also carries over the original's NumPedidoTV7.
                if (tv.getCodigo() == 8) {
                    novoPedido.setNumPedidoTV7(oPedido.getNumPedidoTV7());
                }

                this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Tipo de venda definido com sucesso."));
                break;
            }
        }

       
        // Seleciona a cobrança
        if (vMant_PrDesconto && !vBloqAlteracaoCobranca && !vBloqAlteracoesCondicaoComercial) {
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo modalidade de cobrança."));
            for (Cobranca c : novoPedido.getCobrancasDisponiveis()) {
                if (c.getCodigo().equals(oPedido.getCobranca().getCodigo())) {
                    this.AlterarCobranca(novoPedido, c, false);
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Modalidade de cobrança definida com sucesso."));
                    break;
                }
            }
        }

        // Seleciona o plano de pagamento
        if (vMant_PrDesconto && !vBloqAlteracoesCondicaoComercial) {
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo plano de pagamento."));
            // The match is made against the original order's available plans, and the original's
            // plan object is applied to the new order.
            for (PlanoPagamento pp : oPedido.getPlanosPagamentoDisponiveis()) {
                if (pp.getCodigo() == oPedido.getPlanoPagamento().getCodigo()) {
                    this.AlterarPlanoPagamento(novoPedido, oPedido.getPlanoPagamento(), false, false,false,null);
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Plano de pagamento definido com sucesso."));
                    break;
                }
            }
        }

        novoPedido.setObservacao(oPedido.getObservacao() != null ? oPedido.getObservacao() : "");
        novoPedido.setObservacaoEntrega(oPedido.getObservacaoEntrega() != null ? oPedido.getObservacaoEntrega() : "");

        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Dados de Marca"));

        MarcasProdutos bllMarcas = new MarcasProdutos();
        new MarcaProduto();
        
        // These preferences tell later brand handling that a duplication is in progress and which
        // order it came from. The (int) cast narrows the long order number. commit() writes
        // synchronously.
        SharedPreferences preferenciasMarca = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor marcaEditor = preferenciasMarca.edit();
        
        //variável utilizada para carregar posição da marca no arquivo de configuração
        int PosicaoMarca = bllMarcas.BuscarMarcaDuplic((int) oPedido.getNumPedido());
        
        marcaEditor.putInt("posicaomarca", PosicaoMarca);
        marcaEditor.putInt("numpedantigoduplic", (int) oPedido.getNumPedido());
        marcaEditor.putBoolean("duplicacao", true);
        marcaEditor.commit();

        /* Seleciona as transportadoras de redespacho e despacho */
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Dados de Frete e Transporte."));

        // An original carrier that is null counts as already resolved. The first code match wins,
        // and the loop stops once both carriers are resolved. If there is no match, the new order
        // keeps whatever carrier it already had.
        Boolean BlTransporteDesp = false;
        Boolean BlTransporteRed = false;
        for (Transportadora t : novoPedido.getTransportadorasDisponiveis()) {
            if (oPedido.getTransportadoraDespacho() == null)
                BlTransporteDesp = true;
            else if (!BlTransporteDesp && t.getCodigo() == oPedido.getTransportadoraDespacho().getCodigo()) {
                novoPedido.setTransportadoraDespacho(t);
                BlTransporteDesp = true;
            }

            if (oPedido.getTransportadoraRedespacho() == null)
                BlTransporteRed = true;
            else if (!BlTransporteRed && t.getCodigo() == oPedido.getTransportadoraRedespacho().getCodigo()) {
                novoPedido.setTransportadoraRedespacho(t);
                BlTransporteRed = true;
            }

            if (BlTransporteDesp && BlTransporteRed)
                break;
        }

        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Dados de frete e transporte definidos com sucesso."));

        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Tipos de Venda e Documento."));
        if (oPedido.getConfiguracoes() != null) {
            novoPedido.DefineModoProcessamentoPedido(oPedido.getConfiguracoes().getModoProcessamentoPedido(), novoPedido.getConfiguracoes(), true);
            novoPedido.getConfiguracoes().setTipoDocumentoVenda(oPedido.getConfiguracoes().getTipoDocumentoVenda());
            App.setPedidoConfigurado(true);
        } else {
            App.setPedidoConfigurado(false);
        }
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Tipos de Venda e documentos definidos com sucesso."));

        // Only broker orders whose type is not "PAD" carry over the price table region.
        if (novoPedido.isBroker() && !novoPedido.getTipoBroker().equals("PAD")) {
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Dados da Tabela de Preço Broker."));
            novoPedido.definirRegiaoTabelaPrecoBroker(oPedido.getRegiaoTabelaPrecoBroker());
        }

        // Carrega os produtos no novo pedido
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Processando itens do pedido."));
        Produtos oProdutosBLL = new Produtos();
        int countErros = 0;
        // The lock is held on the original's product list while its duplication list is read.
        // notifyAll must be called while holding that same monitor, which is why it stays inside
        // this block.
        synchronized (oPedido.getProdutos()) {
            /* Itera sobre os produtos a serem importados */
            for (Produto p : oPedido.getProdutosDupli()) {
                try {
                    // A new parameter map is built for each item. Price and discount share one
                    // flag, and DUPLICANDO_PRODUTO is always true here.
                    HashMap<String,Boolean> vParam= new HashMap<String, Boolean>();
                    vParam.put("MANTER_PRECO", vMant_PrDesconto);
                    vParam.put("MANTER_DESCONTO", vMant_PrDesconto);
                    vParam.put("MANTER_QUANTIDADE", vMant_Qtd_Ite);
                    vParam.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
                    vParam.put("DUPLICANDO_PRODUTO", true);
                    Produto pedProd= oProdutosBLL.duplicarProduto(novoPedido, p, vParam);
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, String.format("%s - %s processado com sucesso.", p.getCodigo(), p.getDescricao())));
                    // A null result from duplicarProduto drops the item without any error event.
                    if (pedProd !=null) {
                        // Exceeding the RCA limit stops the whole loop, not just this item. The
                        // remaining items are skipped and are not counted in countErros. The check
                        // is skipped when changing the client.
                        if (limiteCCRcaIndisponivel(novoPedido, pedProd) && !isTrocaCliente) {
                            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.ERROR, App.getAppContext().getString(R.string.BLL_ErrInsertMaiorLimitRCA)));
                            break;
                        }
                        this.adicionarItemPedido(novoPedido,pedProd,true);
                    }
                } catch (Exception e) {
                    // Não adiciona o item ao pedido e prossegue a execução
                    countErros++;
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.ERROR, String.format("%s - %s não pode ser processado. %s", p.getCodigo(), p.getDescricao(), e.getMessage())));
                }
            }

            oPedido.getProdutos().notifyAll();
            novoPedido.getProdutos();
        }

        if (countErros == 0)
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Itens processados com sucesso."));
        else
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.ALERT, "Alguns itens não puderam ser processados."));

        oProdutosBLL.Dispose();
        // Calcula o frete
        if (oPedido.getFrete() != null) {
            novoPedido.setFrete(oPedido.getFrete());
        } else
            this.CalcularFretePedido(novoPedido);

        if (oPedido.getFreteDespacho() != null) {
            novoPedido.setFreteDespacho(oPedido.getFreteDespacho());
        } else {
            // Both despacho and redespacho fall back to the client's despacho value, and then to
            // "C".
            if (oPedido.getCliente().getFreteDespacho() != null)
                novoPedido.setFreteDespacho(oPedido.getCliente().getFreteDespacho());
            else
                novoPedido.setFreteDespacho("C");
        }

        if (oPedido.getFreteRedespacho() != null) {
            novoPedido.setFreteRedespacho(oPedido.getFreteRedespacho());
        } else {
            if (oPedido.getCliente().getFreteDespacho() != null)
                novoPedido.setFreteRedespacho(oPedido.getCliente().getFreteDespacho());
            else
                novoPedido.setFreteRedespacho("C");
        }

        if (oPedido.getCodCliRecebedor() != null) {
            novoPedido.setCodCliRecebedor(oPedido.getCodCliRecebedor());
        } else {
            novoPedido.setCodCliRecebedor(null);
        }

        // Atualiza as listas de produtos base e referência
        Pedidos bllPedido = new Pedidos();
        bllPedido.preencherListaProdutoBasePedido(novoPedido);

        DefinePercentualPoliticaComercial(novoPedido);

        this.calcularTotalizadoresPedido(novoPedido);
        this.CalcularAlertasPedido(novoPedido);

        novoPedido.setFilialRetiraSelecionada(oPedido.getFilialRetiraSelecionada());
       
        if (oPedido.isGerarBrinde()) {
            novoPedido.setGerarBrinde(true);
        }

        return novoPedido;
    }

	public void SalvarCotacao(Cotacao corpoCotacao) {
		oPedidosDAL.SalvarCotacao(corpoCotacao);
	}

    /**
     * Returns false when the product is not in the order's base list, as matched by
     * indexOf/equals. When the variation check applies, it also returns false if the stored item's
     * sequence differs from the product's.
     */
    public final boolean VerificaEdicao(Pedido pedido, Produto produto) {
        boolean result = true;

        Boolean FlagVerificaVariacao;
        // The variation check applies with the triple key unless items are truncated. Otherwise it
        // applies only to the configured unregistered-product code, or to code 0 when none is
        // configured.
        if (pedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !pedido.getConfiguracoes().isTruncarItemPedido())
            FlagVerificaVariacao = true;
        else if (pedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null)
            FlagVerificaVariacao =  pedido.getConfiguracoes().getCodigoProdutoSemCadastro() == produto.getCodigo();
        else
            FlagVerificaVariacao = produto.getCodigo() == 0;

        int index = pedido.getListProdutoBase().indexOf(produto);
        if (index >= 0) {
            result = !(FlagVerificaVariacao && produto.getSequencia() != ((ProdutoBase) pedido.getListProdutoBase().get(index)).getSequencia());
        } else
            result = false;

        return result;
    }

    //Retorna pedidos que possui Vl.Lquido maçior de acordo com o Vl Limite para Regime Bonificação
    public Pedido listarPedidoBonificacaoValorLimite(long codcliente, int codRede) {
        return oPedidosDAL.ListarPedidoBonificacaoValorLimite(codcliente,codRede);
    }

    public Double ListarValorPedidosTv5JaVinculado(long codcliente, int codRede) {
        return oPedidosDAL.ListarValorPedidosTv5JaVinculado(codcliente,codRede);
    }

    public double ValorTotalPedidosBonificadoParaTV1(long codPedWeb, long codRedeCliente) {
        return oPedidosDAL.ValorTotalPedidosBonificadoParaTV1(codPedWeb, codRedeCliente);
    }

    public void ExportarPedido(Pedido pedido) {
        oPedidosDAL.ExportarPedido(pedido);
    }

    public void ExportarOrcamento(Pedido pedido) {
        oPedidosDAL.ExportarOrcamento(pedido);
    }

    public void ExportarCriticas(List<Critica> criticas) {
        oPedidosDAL.ExportarCriticas(criticas);
    }

    /**
     * One representative, the logged-in RCA, is set on every order, and each client is reloaded by
     * its code.
     */
    public List<Pedido> listarPedidosExportacao() {
        List<Pedido> pedidos = this.oPedidosDAL.listarPedidosParaExportacao();
        Representante representante = this.representantesDAL.obterRepresentante(App.getUsuario().getRcaId());

        for (Pedido p : pedidos) {
            Cliente cliente = this.clientesDAL.CarregarCliente(p.getCliente().getCodigo(), null, true, false, false, false, false);
            p.setRepresentante(representante);
            p.setCliente(cliente);
        }

        return pedidos;
    }

    /**
     * Same loading as listarPedidosExportacao, applied to quotes.
     */
    public List<Pedido> listarOrcamentosParaExportacao() throws BLLGeneralException{
        List<Pedido> orcamentos = this.oPedidosDAL.listarOrcamentosParaExportacao();
        Representante representante = this.representantesDAL.obterRepresentante(App.getUsuario().getRcaId());

        for (Pedido p : orcamentos) {
            Cliente cliente = this.clientesDAL.CarregarCliente(p.getCliente().getCodigo(), null, true, false, false, false, false);
            p.setRepresentante(representante);
            p.setCliente(cliente);
        }

        return orcamentos;
    }

    public void ImportarCriticas() {
        List<Critica> criticas = this.oPedidosDAL.ImportarCriticas();

        for (Critica c : criticas) {
            // Criticas with no ERP position are saved as Desconhecido with ERP order number 0.
            if (c.getPosicaoPedidoERP() == null) {
                c.setPosicaoPedidoERP(PosicaoPedidoEnum.Desconhecido);
                c.setNumPedidoERP(new Long(0));
            }
            
            this.criticasDAL.SalvarCriticaImportada(c);
        }

    }

    /**
     * Saves every imported order and returns how many the DAL returned, which is 0 for an empty
     * list.
     */
    public Integer importarPedidos() {
        List<Pedido> pedidos = this.oPedidosDAL.ImportarPedidos();
        for (Pedido p : pedidos) {
            this.oPedidosDAL.SalvarPedido(p);
        }
        return Integer.valueOf(pedidos.size());
    }
    
    public void importarPedido(Pedido pedido)
    {
        this.oPedidosDAL.SalvarPedido(pedido);
    }
    
    public void importarOrcamento(Pedido orcamento)
    {
        this.oPedidosDAL.SalvarOrcamento(orcamento);
    }

    public int obterQuantidadePedidosImportados() {
        return this.oPedidosDAL.obterQuantidadePedidosImportados();
    }

    public boolean isFilialUtilizaVendaPorEmbalagem(String codFilial) {
        return this.oPedidosDAL.isFilialUtilizaVendaPorEmbalagem(codFilial);
    }

    public boolean validarHorarioEnvio (long horaEnvio){
        return oPedidosDAL.validarHorarioEnvio(horaEnvio);
    }
}
