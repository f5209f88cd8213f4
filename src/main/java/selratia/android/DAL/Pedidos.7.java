package selratia.android.DAL;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;

import selratia.android.App;
import selratia.android.Entity.Brinde;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.pedido.PedidoExclusionStrategy;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.sql.SQLConsultas;
import selratia.android.sql.SQLCotacoes;
import selratia.android.sql.SQLOrcamentos;
import selratia.android.sql.SQLPedidos;

/**
 * Persists orders, budgets and quotations. Each save writes the row and then its gzip JSON blob
 * inside one transaction.
 */
public class Pedidos extends DataAccessLayerBase {

    public void SalvarPedido(Pedido pedido) {
        DataCommand oComando;

        try {
            if (pedido.isVendaContaOrdem()) {
                TipoVenda tipoVenda = pedido.getTipoVenda();
                // The sale type object is changed in place, so the code 7 reaches CONDVENDA and
                // the card check below.
                tipoVenda.setCodigo(7);
                pedido.setTipoVenda(tipoVenda);
            }

            boolean informarQuantidadeBrindes = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INFORMAR_QUANTIDADES_BRINDES", false);

            // Gifts are loaded from the database only when the order generates gifts and
            // quantities must be informed. Each row is appended to the order's gift list before it
            // is serialized.
            if (pedido.isGerarBrinde() && informarQuantidadeBrindes) {
                String sql = SQLConsultas.listarBrindes();

                DataCommand command = DBManager().GetCommand();
                command.setCommandText(sql);
                command.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());

                DataReader reader = DBManager().getDbReader(command);
                while (reader.Read()) {
                    Brinde brinde = new Brinde();
                    brinde.setCodProd(reader.getInt(0));
                    brinde.setCodPromocao(reader.getInt(1));
                    brinde.setQuantidade(reader.getInt(2));
                    pedido.getBrindes().add(brinde);
                }
                reader.close();
            }

            // The snapshot is taken after the sale type change and the gift lookup above, so both
            // are inside the stored blob.
            final byte[] objecto = JSONSerializationManager.SerializeAndGZipObject(pedido, new PedidoExclusionStrategy());

            DBManager().TransactionBegin();

            oComando = DBManager().GetCommand();

            GeoSmartLocation.capturarLocalizacao();

            oComando.setCommandText(SQLPedidos.VerificarExistencia());
            oComando.Parameters.add("numped", DataType.NUMBER, pedido.getNumPedido());
            // A count of 0 means no row for this number yet, so it is inserted; any other count
            // means the row is updated. The check and the write share one command.
            if (oComando.ExecuteScalarInteger() == 0) {
                oComando.setCommandText(SQLPedidos.Salvar());
            } else {
                oComando.setCommandText(SQLPedidos.Atualizar());
            }

            oComando.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
            oComando.Parameters.add(":NUMPED", DataType.NUMBER, pedido.getNumPedido());
            oComando.Parameters.add(":NUMPED_ERP", DataType.NUMBER, pedido.getNumPedidoERP());
            oComando.Parameters.add(":DATA", DataType.DATETIME, pedido.getData());
            oComando.Parameters.add(":PEDINDENIZACAO", DataType.STRING, pedido.isPedidoIndenizacao() ? "S" : "N");
            oComando.Parameters.add(":NUMINDENIZACAO", DataType.NUMBER, pedido.getNumIndenizacao());
            oComando.Parameters.add(":DTENTREGA", DataType.DATETIME, pedido.getDataPrevisaoFaturamento());
            oComando.Parameters.add(":CODCLI", DataType.NUMBER, pedido.getCliente().getCodigo());
            oComando.Parameters.add(":CODUSUR", DataType.NUMBER, pedido.getRepresentante().getCodigo());
            oComando.Parameters.add(":CODPLPAG", DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
            oComando.Parameters.add(":CODCOB", DataType.STRING, pedido.getCobranca().getCodigo());
            oComando.Parameters.add(":CONDVENDA", DataType.NUMBER, pedido.getTipoVenda().getCodigo());
            oComando.Parameters.add(":CODFILIAL", DataType.STRING, pedido.getFilial().getCodigo());
            oComando.Parameters.add(":STATUS", DataType.NUMBER, pedido.getStatus().getValor().getCodigo());
            oComando.Parameters.add(":POSICAO", DataType.NUMBER, pedido.getPosicao().getValor().getCodigo());
            oComando.Parameters.add(":VLTABELA", DataType.NUMBER, pedido.getValorTabela());
            oComando.Parameters.add(":VLTOTAL", DataType.NUMBER, pedido.getValorTotal());
            oComando.Parameters.add(":VTOTALREDUCOES", DataType.NUMBER, pedido.getValorTotalReducoes());
            oComando.Parameters.add(":PESOBRUTO", DataType.NUMBER, pedido.getPesoBruto());
            oComando.Parameters.add(":PESOLIQUIDO", DataType.NUMBER, pedido.getPesoLiquido());
            oComando.Parameters.add(":VALORIPI", DataType.NUMBER, pedido.getValorIPI());
            oComando.Parameters.add(":VALORST", DataType.NUMBER, pedido.getValorST());
            oComando.Parameters.add(":QTITENS", DataType.NUMBER, pedido.getQtdeItens());
            oComando.Parameters.add(":QTVOLUMES", DataType.NUMBER, pedido.getQtdeVolumes());
            // The text placeholder only creates or refreshes the row. The gzip blob replaces it
            // right after the command runs, through a raw execSQL that can bind a byte array.
            oComando.Parameters.add(":DADOSPEDIDO", DataType.STRING, "X");
            oComando.Parameters.add(":num_pedido_tv1", DataType.STRING, String.valueOf(pedido.getNumPedidoTV1()));
            oComando.Parameters.add(":bloqueado_por_inadimplencia", DataType.STRING, pedido.isBloqueadoPorInadimplencia() ? "S" : "N");
            oComando.Parameters.add(":bloqueado_por_limite_credito", DataType.STRING, pedido.isBloqueadoPorLimiteCredito() ? "S" : "N");
            oComando.Parameters.add(":totalreducoessuframapiscofins", DataType.NUMBER, pedido.getTotalReducoesSuframaPisCofins());

            oComando.Parameters.add(":dtaberturapedpalm", DataType.DATETIME, pedido.getDataAberturaPedido());
            oComando.Parameters.add(":complementar", DataType.STRING, pedido.isPedidoComplementar() ? "S" : "N");
            oComando.Parameters.add(":numeropedorig", DataType.STRING, String.valueOf(pedido.getCodigoPaiPedidoComplementar()));

            // S requires all four: card billing, sale type 1 or 7, processing mode T, and the
            // branch setting allowing card sales. Because sale type is forced to 7 above, a conta
            // e ordem order can still qualify.
            String gerarPedidoCartaoCredito = pedido.getCobranca().isCartao()
                    && (pedido.getTipoVenda().getCodigo() == 1 || pedido.getTipoVenda().getCodigo() == 7)
                    && pedido.getConfiguracoes().getModoProcessamentoPedido() == 'T'
                    && selratia.android.BLL.Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false) ? "S" : "N";

            oComando.Parameters.add(":combosku", DataType.STRING, pedido.isComboSku() ? "S" : "N");
            oComando.Parameters.add(":vendacartaocredito", DataType.STRING, gerarPedidoCartaoCredito);

            boolean impedirValorAbatimentoSaldoRCA = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IMPEDIR_ABATIMENTO_SEMSALDORCA", false);
            boolean descontaSaldoRCAOffLine = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "DESCONTA_SALDOCCRCA_OFFLINE", false);
            double valorSaldoCC = 0;
            // The abatement is subtracted from the balance and debit only when both settings are
            // on and the abatement is positive. Example: balance 200, debit -30 and abatement 50
            // store a balance of 150 and a debit of -80.
            if (impedirValorAbatimentoSaldoRCA && (pedido.getValorAbatimento() > 0) && descontaSaldoRCAOffLine) {
                valorSaldoCC = (-1) * pedido.getValorAbatimento();
            }
            oComando.Parameters.add(":saldo_cc", DataType.NUMBER, (pedido.getValorSaldoCC() + valorSaldoCC));
            oComando.Parameters.add(":valorsaldo_cc_credito", DataType.NUMBER, pedido.getValorSaldoCCCredito());
            oComando.Parameters.add(":valorsaldo_cc_debito", DataType.NUMBER, (pedido.getValorSaldoCCDebito() + valorSaldoCC));

            oComando.Parameters.add(":foraderota", DataType.STRING, pedido.isForaDeRota() ? "S" : "N");
            // A missing delivery address is stored as 0.
            oComando.Parameters.add(":codendent", DataType.NUMBER, pedido.getEnderecoEntrega() == null ? 0 : pedido.getEnderecoEntrega().getCodigo());

            selratia.android.BLL.MarcasProdutos marcasProdutos = new selratia.android.BLL.MarcasProdutos();
            marcasProdutos.SalvarMarca(pedido.isEdicaoPedido(), pedido.isOrigemOrcamento(), pedido);

            // The row must exist before the blob UPDATE below can match it by NUMPED. Both
            // statements run inside the same transaction, so a failure in either leaves neither.
            oComando.ExecuteNonQuery();

            //salvando o dadospedido como byte[]
            DBManager().GetConnection().execSQL("UPDATE mxspedido SET dadospedido = ? WHERE NUMPED = ?", new Object[]{objecto, pedido.getNumPedido()});

            // When the order came from a budget, the budget row is pointed at this order number
            // inside the same transaction.
            if (pedido.getOrcamento() != null && pedido.getOrcamento().getNumOrcamento() != null) {
                oComando.Parameters.clear();
                oComando.setCommandText(SQLOrcamentos.AtualizarNumPedido());
                oComando.Parameters.add(":NUMPED", DataType.NUMBER, pedido.getNumPedido());
                oComando.Parameters.add(":NUMORCA", DataType.NUMBER, pedido.getOrcamento().getNumOrcamento());
                oComando.ExecuteNonQuery();
            }

            this.DBManager().TransactionCommit();

            // Authorization rows are replaced only after the commit. If they fail, the order stays
            // saved, and the exception still reaches the caller wrapped.
            this.removerAutorizacoesUsadas(pedido.getNumPedido());

            // The map goes from authorization number to product code. One row is written per
            // entry.
            for (Long nrAutorizacao : pedido.getMapAutorizacoesUsadas().keySet()) {
                this.adicionarAutorizacoesUsadas(nrAutorizacao, pedido.getNumPedido(), pedido.getMapAutorizacoesUsadas().get(nrAutorizacao));
            }

        } catch (Exception ex) {
            // Any failure rolls back and is rethrown unchecked, so callers never see a checked
            // exception.
            this.DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

    public final void adicionarAutorizacoesUsadas(long nrautorizacao, long numped, int codprod) {
        DataCommand oComando = DBManager().GetCommand();
        oComando.Parameters.add(":nrautorizacao", DataType.NUMBER, nrautorizacao);
        oComando.Parameters.add(":numped", DataType.NUMBER, numped);
        oComando.Parameters.add(":codprod", DataType.NUMBER, codprod);

        // INSERT OR REPLACE keeps a repeated entry from failing the loop.
        oComando.setCommandText("INSERT OR REPLACE INTO MXSAUTORIUSADAS (nrautorizacao, numped, codprod) " +
                "values(:nrautorizacao, :numped, :codprod)");
        oComando.ExecuteNonQuery();
    }

    public final void removerAutorizacoesUsadas(long numped) {
        DataCommand oComando = DBManager().GetCommand();
        oComando.Parameters.add(":NUMPED", DataType.NUMBER, numped);

        oComando.setCommandText("DELETE FROM MXSAUTORIUSADAS WHERE NUMPED = :NUMPED");
        oComando.ExecuteNonQuery();

    }

    /**
     * True when the restriction query counts at least one row.
     */
    public Boolean UtilizaRestricaoDeptoSecao() {
        Boolean retorno;

        String sql = SQLPedidos.CarregarRestricoesDeptoSecao();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);

        retorno = command.ExecuteScalarInteger() > 0;

        return retorno;
    }

    /**
     * Looks up the budget table by the given number. True for any nonzero count.
     */
    public boolean VerificarExistenciaOrcamento(long nNumPedido) {
        boolean retorno = false;
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLOrcamentos.VerificarExistencia());
        command.Parameters.add(":NUMORCA", DataType.NUMBER, nNumPedido);
        retorno = command.ExecuteScalarInteger() != 0;

        return retorno;
    }

    /**
     * Returns the raw count of TV5 orders linked to this TV1 order, 0 when there are none.
     */
    public int verificarExistenciaDeAtrelamentoDePedidoTV1AoPedidoTV5(long nNumPed){
        int retorno = 0;
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLPedidos.isPedidoTV1VinculadoAoPedidoTV5());
        command.Parameters.add(":numped", DataType.NUMBER, nNumPed);
        Integer quantRegistros = command.ExecuteScalarInteger();
        retorno = quantRegistros;
        return retorno;
    }

    public void SalvarOrcamento(Pedido pedido){
        // A budget without a client is skipped without writing anything or raising an error.
        if(pedido.getCliente() == null){
            return;
        }
        DataCommand command;

        try {
            final byte[] objecto = JSONSerializationManager.SerializeAndGZipObject(pedido, new PedidoExclusionStrategy());
            this.DBManager().TransactionBegin();

            command = this.DBManager().GetCommand();
            command.setCommandText(SQLOrcamentos.VerificarExistencia());
            command.Parameters.add(":NUMORCA", DataType.NUMBER, pedido.getNumPedido());

            GeoSmartLocation.capturarLocalizacao();

            if (command.ExecuteScalarInteger() == 0) {
                command.setCommandText(SQLOrcamentos.Salvar());
            } else {
                command.setCommandText(SQLOrcamentos.Atualizar());
            }

            command.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
            command.Parameters.add(":NUMORCA", DataType.NUMBER, pedido.getNumPedido());
            command.Parameters.add(":NUMORCA_ERP", DataType.NUMBER, pedido.getNumPedidoERP());
            command.Parameters.add(":NUMPED_ERP", DataType.NUMBER, pedido.getOrcamento().getNumPedido());
            command.Parameters.add(":DATA", DataType.DATETIME, pedido.getData());
            command.Parameters.add(":DTENTREGA", DataType.DATETIME, pedido.getDataPrevisaoFaturamento());
            command.Parameters.add(":CODCLI", DataType.NUMBER, pedido.getCliente().getCodigo());
            command.Parameters.add(":CODUSUR", DataType.NUMBER, pedido.getRepresentante().getCodigo());
            command.Parameters.add(":CODPLPAG", DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
            command.Parameters.add(":CODCOB", DataType.STRING, pedido.getCobranca().getCodigo());
            command.Parameters.add(":CONDVENDA", DataType.NUMBER, pedido.getTipoVenda().getCodigo());
            command.Parameters.add(":CODFILIAL", DataType.STRING, pedido.getFilial().getCodigo());
            if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "BLOQUEIA_ENVIO_ORCAMENTO_ERP",
                    false)) {
                // With ERP sending blocked, status 1 is stored whatever the order's own status is.
                command.Parameters.add(":STATUS", DataType.NUMBER, 1);
            } else {
                command.Parameters.add(":STATUS", DataType.NUMBER, pedido.getStatus().getValor().getCodigo());
            }
            // A budget is always saved with position 0.
            command.Parameters.add(":POSICAO", DataType.NUMBER, 0);
            command.Parameters.add(":VLTABELA", DataType.NUMBER, pedido.getValorTabela());
            command.Parameters.add(":VLTOTAL", DataType.NUMBER, pedido.getValorTotal());
            command.Parameters.add(":PESOBRUTO", DataType.NUMBER, pedido.getPesoBruto());
            command.Parameters.add(":PESOLIQUIDO", DataType.NUMBER, pedido.getPesoLiquido());
            command.Parameters.add(":VALORIPI", DataType.NUMBER, pedido.getValorIPI());
            command.Parameters.add(":VALORST", DataType.NUMBER, pedido.getValorST());
            command.Parameters.add(":QTITENS", DataType.NUMBER, pedido.getQtdeItens());
            command.Parameters.add(":QTVOLUMES", DataType.NUMBER, pedido.getQtdeVolumes());
            command.Parameters.add(":VALIDADE", DataType.DATETIME, pedido.getOrcamento().getValidade());
            command.Parameters.add(":totalreducoessuframapiscofins", DataType.NUMBER, pedido.getTotalReducoesSuframaPisCofins());
            command.Parameters.add(":DADOSORCAMENTO", DataType.STRING, "X");

            selratia.android.BLL.MarcasProdutos marcaProdutos = new selratia.android.BLL.MarcasProdutos();
            marcaProdutos.SalvarMarca(pedido.isEdicaoPedido(), pedido.isOrigemOrcamento());

            command.ExecuteNonQuery();

            DBManager().GetConnection().execSQL("UPDATE mxsorcamento SET dadosorcamento = ? WHERE NUMORCA = ?", new Object[]{objecto, pedido.getNumPedido()});

            this.DBManager().TransactionCommit();

        } catch (Exception ex) {
            this.DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

    public void SalvarCotacao(Cotacao pCotacao) {
        DataCommand oComando;

        try {
            // remove os dados de itens sem preco
            for (int y = pCotacao.getItens().size() - 1; y >= 0; y--) {
                for (int x = pCotacao.getItens().get(y).getDados().size() - 1; x >= 0; x--) {
                    if (pCotacao.getItens().get(y).getDados().get(x).getPreco() == 0) {
                        pCotacao.getItens().get(y).getDados().remove(x);
                    }
                }
            }

            // No exclusion strategy is passed, so the whole quotation, minus the zero-price data
            // removed above, is serialized.
            final byte[] objecto = JSONSerializationManager.SerializeAndGZipObject(pCotacao, null);

            DBManager().TransactionBegin();

            oComando = DBManager().GetCommand();
            // A quotation is always rewritten by deleting and then inserting, never updated. The
            // transaction restores the old row if the insert fails.
            oComando.setCommandText(SQLCotacoes.Excluir());
            oComando.Parameters.add("numped", DataType.NUMBER, pCotacao.getNumPedido());
            oComando.ExecuteNonQuery();

            oComando.Parameters.clear();
            oComando.setCommandText(SQLCotacoes.Salvar());

            oComando.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
            oComando.Parameters.add(":NUMPED", DataType.NUMBER, pCotacao.getNumPedido());
            oComando.Parameters.add(":DATA", DataType.DATETIME, pCotacao.getData());
            oComando.Parameters.add(":CODCLI", DataType.NUMBER, pCotacao.getCodigoCliente());
            oComando.Parameters.add(":STATUS", DataType.NUMBER, 0);
            oComando.Parameters.add(":DADOSCOTACAO", DataType.STRING, "X");

            oComando.ExecuteNonQuery();

            DBManager().GetConnection().execSQL("UPDATE mxscotacao SET dadoscotacao = ? WHERE NUMPED = ?", new Object[]{objecto, pCotacao.getNumPedido()});

            this.DBManager().TransactionCommit();
        } catch (Exception ex) {
            this.DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

}
