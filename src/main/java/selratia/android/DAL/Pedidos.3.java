package selratia.android.DAL;

import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.pedido.OrcamentoPedido;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.sql.SQLOrcamentos;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {

    /**
     * The inner join yields nothing when the client row is missing. In that case, or for an
     * unknown order, the map is returned empty.
     */
    public HashMap<String, Object> obterDadosSimplesPedido(long numped) {
        HashMap<String, Object> dados = new HashMap<>();
        String filtro = "where MXSPEDIDO.numped = " + numped;
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select MXSPEDIDO.codcli, MXSCLIENT.cliente \n" +
                "from MXSPEDIDO \n" +
                "inner join MXSCLIENT on MXSPEDIDO.codcli = MXSCLIENT.codcli \n" +
                filtro);
        DataReader reader = new DataManager().getDbReader(command);
        if (reader.Read()) {
            dados.put("COD_CLIENTE", reader.getString("codcli"));
            dados.put("NOME_CLIENTE", reader.getString("cliente"));
        }
        return dados;
    }

    /**
     * Status and position are stored by their numeric codes.
     */
    public void atualizarStatusEhPosicao(long numped, StatusEnvioEnum status, PosicaoPedidoEnum posicao) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.atualizarStatusEhPosicao());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":status", DataParameter.DataType.NUMBER, status.getCodigo());
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicao.getCodigo());
        command.ExecuteNonQuery();
    }

    /**
     * The unit comes from the active packaging rows (dtinativo null). If several match, the last
     * row read wins.
     */
    public String obterUnidadeEmbalagem(long codAuxiliar, int codProd) {
        DataCommand command = DBManager().GetCommand();
        String sql = "select unidade from mxsembalagem where codprod = " + codProd + " \n" +
                " and codauxiliar =  " + codAuxiliar + " and dtinativo IS NULL \n";

        DataReader reader = DBManager().getDbReader("" + sql);

        String unidade = null;
        while (reader.Read()) {
            unidade = reader.getString(0);
        }
        reader.close();
        // With no active packaging row, the product's own unit is used. The result is null when
        // neither table has a match.
        if (unidade == null)
            unidade = verificarEmbalagemProdut(codAuxiliar,codProd);
        return unidade;
    }

    public final String verificarEmbalagemProdut(long codAuxiliar, int codProd)
    {
        DataCommand command = DBManager().GetCommand();
        String sql =   "Select unidade from mxsprodut where codprod = " + codProd + " \n" +
                " and codauxiliar =  " + codAuxiliar + " \n";

        DataReader reader = DBManager().getDbReader("" + sql);

        String unidade = null;
        while (reader.Read()) {
            unidade = reader.getString(0);
        }
        reader.close();
        return unidade;
    }

    /**
     * Lists orders with status '0' or '3' dated strictly before the given day. DATE() drops the
     * time part on both sides.
     */
    public Queue<Long> listarCodigoPedidosPendentesAnterioresAh(String ah) {
        Queue<Long> numPedido = new LinkedList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT mxspedido.NUMPED FROM mxspedido \n" +
                "WHERE 1=1 \n" +
                "AND mxspedido.status in ('0','3') \n" +
                "AND DATE(mxspedido.data) < DATE(:data) \n");
        command.Parameters.add(":data", DataParameter.DataType.STRING, String.valueOf(ah));
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            numPedido.add(reader.getLong(0));
        }
        reader.close();
        return numPedido;
    }

    /**
     * Records the preposto number against the local order number.
     */
    public void setNumpedPreposto(long numped, long numpedpreposto) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.AtualizarNovoNumped());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":numpedpreposto", DataParameter.DataType.NUMBER, numpedpreposto);
        command.ExecuteNonQuery();
    }

    /**
     * Each statement removes sales restrictions that point to a supervisor, client or branch no
     * longer present locally. Rows where that column is null are kept.
     */
    public void limparRestricoesVendaIndevidas() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("delete from mxsrestricaovenda where codsupervisor is not null and not exists (select 'x' from mxsusuari where codsupervisor = mxsrestricaovenda.codsupervisor)");
        command.ExecuteNonQuery();

        command.setCommandText("delete from  mxsrestricaovenda where codcli is not null and not exists (select 'x' from mxsclient where codcli = mxsrestricaovenda.codcli)");
        command.ExecuteNonQuery();

        command.setCommandText("delete from mxsrestricaovenda where codfilial is not null and  not exists (select 'x' from mxsacessodados where coddados = 6 and chavedados = mxsrestricaovenda.codfilial)");
        command.ExecuteNonQuery();
    }

    public Pedido CarregarPedido(long numped, long numpedRca) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.Carregar());

        // Users whose id appears in CODUSUR_UTILIZAM_INTEGRADORA get the always-true condition in
        // the extra-info query below. With an empty setting no user matches.
        OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;
        String usurIntegradora = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(origem, "CODUSUR_UTILIZAM_INTEGRADORA", "");
        boolean preVendaInteg = usurIntegradora.trim().contains(String.valueOf(App.getUsuario().getId()));

        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        // The order is stored as a single gzipped JSON blob. A missing row returns null before any
        // other query runs.
        byte[] result = command.ExecuteScalarByteArray();
        DataReader readerQuance = null;
        if (result == null) {
            return null;
        }
        Pedido pedido = null;
        try {
            pedido = (Pedido) JSONSerializationManager.DeserializeAndUnGZipObject(result, Pedido.class);
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JsonSyntaxException e) {
            return null;
        }

        boolean mostraValoresDoHistorico = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(origem, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", Boolean.FALSE);
        String infoAdicionais = SQLPedidos.CarregarInfoAdicionais();

        // Both placeholders must be replaced before the query runs. " or ('S') = 'S'" makes the
        // numped filter match regardless of its value.
        if (preVendaInteg) {
            infoAdicionais = infoAdicionais.replace("{PESQUISARNUMPEDRCA}", " or ('S') = 'S' \n");
        } else {
            infoAdicionais = infoAdicionais.replace("{PESQUISARNUMPEDRCA}", " ");
        }

        // With a historical number and the history setting on, the stored items are swapped for
        // the history items. The extra-info query is then narrowed to that history order.
        if (numpedRca != 0 && mostraValoresDoHistorico) {
            ArrayList<ProdutoBase> produtos = carregarItensPedidoDoHistorico(numpedRca);
            pedido.setListProdutoBase(produtos);
            infoAdicionais = infoAdicionais.replace("{NUMPEDRCA}", " and mxshistoricopedc.numped = " + numpedRca);
        } else
            infoAdicionais = infoAdicionais.replace("{NUMPEDRCA}", " ");

        // The command is reused, so the :numped parameter bound above still applies to this query.
        command.setCommandText(infoAdicionais);
        DataReader reader = DBManager().getDbReader(command);
        if (reader.Read()) {
            pedido.setNumPedidoERP(reader.getLong("NUMPED_ERP"));
            pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
            pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));
            pedido.setNumPedidoWinthor(reader.getLong("NUMPED"));
            // These flags are true only when the column holds exactly "S".
            pedido.setPossuiDevolucaoNoERP(reader.getString("POSSUI_DEVOLUCAO_ERP").equals("S"));
            pedido.setBloqueadoPorLimiteCredito(reader.getString("bloqueado_por_limite_credito").equals("S"));
            pedido.setBloqueadoPorInadimplencia(reader.getString("bloqueado_por_inadimplencia").equals("S"));

            StatusEnvio statusEnvio = new StatusEnvio();
            statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(reader.getInt("STATUS")));
            pedido.setStatus(statusEnvio);

            PosicaoPedido posicao = new PosicaoPedido();
            // Only the first character of POSICAO picks the position.
            posicao.setValor(PosicaoPedidoEnum.MapCharToEnum(reader.getString("POSICAO").charAt(0)));

            pedido.setPosicao(posicao);
            // When the setting is off, the totals from the stored payload are kept.
            if (mostraValoresDoHistorico) {
                pedido.setValorTotal(reader.getDouble("vltotal"));
                pedido.setValorTabela(reader.getDouble("vltabela"));
            }
            pedido.setValorAtendidoHistorico(reader.getDouble("vlatend"));
            pedido.setMotorista(reader.getString("MOTORISTA"));
            pedido.setContatoMotorista(reader.getString("MOTORISTACONTATO"));

            Transportadora transportadora = new Transportadora();

            if (reader.getStringOrNull("TRANSPORTADORA").equals("DESCONHECIDO")) {
                if (pedido.getCliente().getTransportadora() != null)
                    transportadora.setNome(pedido.getCliente().getTransportadora().getNome());
            } else {
                transportadora.setNome(reader.getStringOrNull("TRANSPORTADORA"));
                pedido.setTransportadoraDespacho(transportadora);
            }

        }
        reader.close();

        // A positive historical number always wins over the number the extra-info query returned.
        if (pedido != null && numpedRca > 0 && pedido.getNumPedidoWinthor() != numpedRca) {
            pedido.setNumPedidoWinthor(numpedRca);
        }
        if (pedido != null) {
            // Returned quantity comes from the history items of numpedRca. ifnull turns a null
            // column into 0, and a product with no history row keeps its current value.
            for (ProdutoBase prod : pedido.getListProdutoBase()) {
                DataCommand commandQuance = DBManager().GetCommand();
                commandQuance.setCommandText("SELECT ifnull(qt_devolvida, 0) as quantidade" +
                        " FROM MXSHISTORICOPEDI" +
                        " WHERE numped = " + numpedRca +
                        " AND codprod = " + prod.getCodigo());
                readerQuance = DBManager().getDbReader(commandQuance);
                if (readerQuance.Read()) {
                    prod.setQtDevolvida(readerQuance.getDouble("quantidade"));
                }
            }
            if (readerQuance != null) {
                readerQuance.close();
            }
        }
        return pedido;
    }

    public void ExcluirPedido(long numped) {
        DataCommand command = DBManager().GetCommand();
        // Both parameters are bound once and shared by every statement below, including the
        // deletes that do not use :log.
        command.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":log", DataParameter.DataType.STRING, "Exclusão do Pedido: " + numped + " em:" + new Date().toString());

        // Deletes criticisms, header, items and bonus rows of the order in this order. A log line
        // and the authorization cleanup follow.
        command.setCommandText("DELETE FROM MXSCRITICAPEDIDO WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSPEDIDO WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSITEMPEDIDO WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSBRINDEQTS WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("INSERT INTO LOG_PEDIDOS VALUES (:log)");
        command.ExecuteNonQuery();

        removerAutorizacoesUsadas(numped);
    }

    public List<Pedido> listarPedidosParaExportacao() {
        List<Pedido> listaPedidos;
        listaPedidos = new java.util.ArrayList<>();

        String sql = SQLPedidos.listarPedidosParaExportacao();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(command);

        // At most 100 orders are exported per call
        int i = 0;
        i++;
        while (reader.Read()) {
            try {
                Pedido pedido = new Pedido();

                pedido.setData(reader.getDate("DATA"));
                pedido.setDataPrevisaoFaturamento(reader.getDateOrNull("DTENTREGA"));
                pedido.setNumPedido(reader.getLong("NUMPED"));
                pedido.setNumPedidoERP(reader.getLong("NUMPED_ERP"));

                // Only NUMPED from the lines above is kept: CarregarPedido returns a new object.
                // The listing columns read next are written onto that object.
                pedido = CarregarPedido(pedido.getNumPedido(), 0);

                Cliente cliente = new Cliente();
                cliente.setCodigo(reader.getInt("codcli"));
                cliente.setNome(reader.getString("CLIENTE"));
                pedido.setCliente(cliente);

                TipoVenda tipoVenda = new TipoVenda();
                tipoVenda.setCodigo(reader.getInt("CONDVENDA"));
                pedido.setTipoVenda(tipoVenda);

                PosicaoPedido posicao = new PosicaoPedido();
                posicao.setValor(PosicaoPedidoEnum.MapCharToEnum(reader.getString("POSICAO_ERP").charAt(0)));
                pedido.setPosicao(posicao);

                StatusEnvio statusEnvio = new StatusEnvio();
                statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(reader.getInt("STATUS")));
                pedido.setStatus(statusEnvio);

                Critica critica = new Critica();
                critica.setTipo(Critica.TipoCritica.MapIntToEnum(reader.getInt("TIPOCRITICA")));
                pedido.setUltimaCritica(critica);

                pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
                pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));
                pedido.setQtdeItens(reader.getInt("QTITENS"));
                PlanoPagamento planoPagamento = new PlanoPagamento();
                planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
                planoPagamento.setDescricao(reader.getString("PLPAG"));
                pedido.setPlanoPagamento(planoPagamento);

                Cobranca cobranca = new Cobranca();
                cobranca.setCodigo(reader.getString("CODCOB"));
                cobranca.setDescricao(reader.getString("CODCOB"));
                pedido.setCobranca(cobranca);

                pedido.setValorTotal(reader.getDouble("VLTOTAL"));
                pedido.setValorTabela(reader.getDouble("VLTABELA"));
                pedido.setPesoBruto(reader.getDouble("PESOBRUTO"));

                pedido.setExistemCortes(ExistemCortes(pedido.getNumPedido()));
                pedido.setExistemFaltas(ExistemFaltas(pedido.getNumPedido()));

                listaPedidos.add(pedido);
            } catch (final RuntimeException e) {
                if (!e.getMessage().contains("EOFException")) {
                    throw e;
                }
                continue;
            }
            if (i == 100)
                break;
            else
                i++;
        }
        reader.close();
        return listaPedidos;
    }

    public List<Pedido> listarOrcamentosParaExportacao() throws BLLGeneralException {
        List<Pedido> listaPedidos;
        listaPedidos = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLOrcamentos.listarOrcamentosParaExportacao());
        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            Pedido pedido = new Pedido();
            pedido.setData(reader.getDate("DATA"));
            try {
                pedido.setDataPrevisaoFaturamento(reader.getDateOrNull("DTENTREGA"));
            } catch (Exception e){
                pedido.setDataPrevisaoFaturamento(Calendar.getInstance().getTime());
            }
            pedido.setNumPedido(reader.getLong("NUMORCA"));
            pedido.setNumPedidoERP(reader.getLong("NUMORCA_ERP"));
            pedido.setBroker(reader.getString("BROKER").equals("S"));
            Cliente cliente = new Cliente();
            cliente.setCodigo(reader.getInt("CODCLI"));
            cliente.setNome(reader.getString("CLIENTE"));
            pedido.setCliente(cliente);

            TipoVenda tipoVenda = new TipoVenda();
            tipoVenda.setCodigo(reader.getInt("CONDVENDA"));
            pedido.setTipoVenda(tipoVenda);

            PosicaoPedido posicao = new PosicaoPedido();
            // Quotes store the position as a number, unlike orders, which store a character code.
            posicao.setValor(PosicaoPedidoEnum.MapIntToEnum(reader.getInt("POSICAO")));
            pedido.setPosicao(posicao);

            StatusEnvio statusEnvio = new StatusEnvio();
            statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(reader.getInt("STATUS")));
            pedido.setStatus(statusEnvio);

            Critica critica = new Critica();
            critica.setTipo(Critica.TipoCritica.MapIntToEnum(reader.getInt("TIPOCRITICA")));
            pedido.setUltimaCritica(critica);

            pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
            pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));
            pedido.setQtdeItens(reader.getInt("QTITENS"));
            PlanoPagamento planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("PLPAG"));
            pedido.setPlanoPagamento(planoPagamento);

            Cobranca cobranca = new Cobranca();
            cobranca.setCodigo(reader.getString("CODCOB"));
            cobranca.setDescricao(reader.getString("CODCOB"));
            pedido.setCobranca(cobranca);

            pedido.setValorTotal(reader.getDouble("VLTOTAL"));
            pedido.setValorTabela(reader.getDouble("VLTABELA"));
            pedido.setPesoBruto(reader.getDouble("PESOBRUTO"));

            pedido.setOrcamento(new OrcamentoPedido());
            pedido.getOrcamento().setImportado(reader.getIntOrNull("NUMPED") != null);
            pedido.getOrcamento().setValidade(reader.getDate("VALIDADE"));
            pedido.getOrcamento().setNumPedido(reader.getLongOrNull("NUMPED_ERP"));

            // The list receives the object CarregarOrcamento returns, not the one filled above.
            // Only NUMORCA is passed on.
            pedido = CarregarOrcamento(pedido.getNumPedido());

            listaPedidos.add(pedido);
        }
        reader.close();
        return listaPedidos;
    }

}
