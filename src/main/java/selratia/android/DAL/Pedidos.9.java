package selratia.android.DAL;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.ExternalStorage;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.pedido.Movimentacao;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {


    /**
     * Loads the items of a history order. The discount is derived from the table and sale prices.
     * The result is empty when the order has no items.
     */
    public  ArrayList<ProdutoBase> carregarItensPedidoDoHistorico(long numPedido) {

        ArrayList<ProdutoBase> listaProdutos = new ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        // With CARREGAR_ITENS_HISTORICOPEDI at its default of false, the placeholder becomes a
        // filter that drops items whose description is 'DESCONHECIDO'. When the setting is true,
        // the placeholder is removed and those items are loaded too.
        command.setCommandText(SQLPedidos.ListarProdutosDoHistorico().replace("{DESCRICAO}",  selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGAR_ITENS_HISTORICOPEDI", false) ? "" : "AND DESCRICAO <> 'DESCONHECIDO' "));
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {

            ProdutoBase produtoPedido = new ProdutoBase();


            produtoPedido.setCodigo(reader.getInt("CODPROD"));
            produtoPedido.setDescricao(reader.getString("DESCRICAO"));
            produtoPedido.setEmbalagem(reader.getString("EMBALAGEM"));
            produtoPedido.setSequencia(reader.getInt("NUMSEQ"));

            produtoPedido.setQuantidade(reader.getDouble("QT"));
            produtoPedido.setPrecoVenda(reader.getDouble("PVENDA"));
            produtoPedido.setEstoqueDisponivel(reader.getDouble("ESTOQUEDISP"));
            produtoPedido.setQtDevolvida(reader.getDouble("QT_DEVOLVIDA"));

            produtoPedido.setPrecoTabela(reader.getDouble("PTABELA"));
            produtoPedido.setUnidade(reader.getString("UNIDADE"));
            produtoPedido.setCodigoBarras(reader.getLong("CODAUXILIAR"));

            if (produtoPedido.getPrecoTabela() != produtoPedido.getPrecoVenda() && produtoPedido.getPrecoVenda() > 0 && produtoPedido.getPrecoTabela() > 0) {
                // PercDesconto is stored as a fraction of the table price, not a percentage. For
                // example, table 10.00 and sale 8.50 gives (10.00 - 8.50) / 10.00 = 0.15. It is
                // only set when both prices are positive and differ, so it stays unset for
                // zero-priced items and for items sold at table price.
                produtoPedido.setPercDesconto((produtoPedido.getPrecoTabela() - produtoPedido.getPrecoVenda()) / produtoPedido.getPrecoTabela());
            }

            listaProdutos.add(produtoPedido);
        }
        reader.close();

        return listaProdutos;
    }

    /**
     * Loads the header of a history order, or returns null when no row matches. For a
     * complementary order in progress, a row is returned only for that order's client.
     */
    public Pedido CarregarPedidoHistorico(long numPedido) {

        String sql;

        if (App.getPedido() != null) {

            if (App.getPedido().isPedidoComplementar()) {

                // A complementary order may only be built from a history order of the same client,
                // so the lookup is restricted to the current order's client.
                sql = SQLPedidos.CarregarDoHistorico().replace("{VALIDA_CLIENTE}", "and mxshistoricopedc.codcli = :codcli");

            } else {

                sql = SQLPedidos.CarregarDoHistorico().replace("{VALIDA_CLIENTE}", "");

            }

        } else {

            sql = SQLPedidos.CarregarDoHistorico().replace("{VALIDA_CLIENTE}", "");

        }

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);
        // :codcli is bound in every case. It gets 0 when there is no current order or the order is
        // not complementary, which is when the client clause is absent.
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, (App.getPedido() != null && App.getPedido().isPedidoComplementar()) ? App.getPedido().getCliente().getCodigo() : 0);

        DataReader reader = DBManager().getDbReader(command);

        Pedido pedido = null;

        if (reader.Read()) {

            pedido = new Pedido();
            pedido.setData(reader.getDate("DATA"));
            pedido.setDataPrevisaoFaturamento(reader.getDateOrNull("DTFAT"));
            pedido.setNumPedido(reader.getLong("NUMPED"));
            // The order number, the ERP number and the Winthor number all take the same NUMPED
            // value.
            pedido.setNumPedidoERP(reader.getLong("NUMPED"));
            pedido.setNumPedidoWinthor(reader.getLong("NUMPED"));
            pedido.setCodUsuario(reader.getInt("CODUSUR"));
            pedido.setBroker(reader.getString("BROKER").equals("S"));
            pedido.setDtEntrega(reader.getDateOrNull("dtentrega"));
            pedido.setDigitador(reader.getStringOrNull("emitente"));
            pedido.setCodDigitador(reader.getInt("codemitente"));

                Cliente cliente = new Cliente();
                cliente.setCodigo(reader.getInt("CODCLI"));
                cliente.setNome(reader.getString("CLIENTE"));
                pedido.setCliente(cliente);
                // For a complementary order, the full client object of the current order replaces
                // the partial one built from CODCLI and CLIENTE.
                if (App.getPedido() != null && App.getPedido().isPedidoComplementar() && App.getPedido().getCliente() != null) {
                    pedido.setCliente(App.getPedido().getCliente());
                }

            TipoVenda venda = new TipoVenda();
            venda.setCodigo(reader.getInt("CONDVENDA"));
            pedido.setTipoVenda(venda);

            Filial filial = new Filial();
            filial.setCodigo(reader.getString("CODFILIAL"));
            pedido.setFilial(filial);

            PosicaoPedido posicao = new PosicaoPedido();
            // Only the first character of POSICAO is used to pick the enum value.
            posicao.setValor(PosicaoPedidoEnum.MapCharToEnum(reader.getString("POSICAO").charAt(0)));
            pedido.setPosicao(posicao);

            pedido.setObservacao(reader.getStringOrNull("OBS"));
            pedido.setObservacaoEntrega(reader.getStringOrNull("OBSENTREGA"));
            pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
            pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));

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
            pedido.setValorAtendidoHistorico(reader.getDouble("VLATEND"));
            pedido.setMotorista(reader.getString("MOTORISTA"));
            pedido.setContatoMotorista(reader.getString("MOTORISTACONTATO"));

            Transportadora transportadora = new Transportadora();
            transportadora.setNome(reader.getStringOrNull("TRANSPORTADORA"));
            pedido.setTransportadoraDespacho(transportadora);

        }

        reader.close();

        return pedido;
    }

    /**
     * Quantity holds the quantity cut (QTCORTADA), not the quantity ordered.
     */
    public List<Produto> CarregarCortesPedido(long numPedido) {

        List<Produto> listaProdutos = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarCortes());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {

            Produto produtoPedido = new Produto();
            produtoPedido.setCodigo(reader.getInt("CODPROD"));
            produtoPedido.setDescricao(reader.getString("DESCRICAO"));
            produtoPedido.setQuantidade(reader.getDouble("QTCORTADA"));

            listaProdutos.add(produtoPedido);
        }

        reader.close();

        return listaProdutos;
    }

    /**
     * Quantity holds the quantity ordered, and the missing part goes to QuantidadeFalta.
     */
    public List<Produto> CarregarFaltasPedido(long numPedido) {

        List<Produto> listaProdutos = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarFaltas());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {

            Produto produtoPedido = new Produto();
            produtoPedido.setCodigo(reader.getInt("CODPROD"));
            produtoPedido.setDescricao(reader.getString("DESCRICAO"));
            produtoPedido.setQuantidade(reader.getDouble("QTPEDIDA"));
            produtoPedido.setQuantidadeFalta(reader.getDouble("QTFALTA"));

            listaProdutos.add(produtoPedido);
        }

        reader.close();

        return listaProdutos;
    }

    /**
     * Loads the movement data of an order, looked up by either the RCA number or the order number.
     * It returns null when nothing is found. A second query fills in employee names.
     */
    public Movimentacao CarregarMovimentacao(long numPedido, boolean usarNumPedRca) {

        StringBuilder sbIntegradora = new StringBuilder();

        Boolean USAR_INTEGRADORA_PADRAO = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
        String CODUSUR_UTILIZAM_INTEGRADORA = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();

        String codigoUsuario = String.valueOf(App.getUsuario().getId());
        DataCommand command = DBManager().GetCommand();

        String sql = SQLPedidos.CarregarMovimentacao();

        command.setCommandText(SQLPedidos.CarregarMovimentacao());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        // Coluna usada para localizar o pedido na consulta
        if (usarNumPedRca) {
            sbIntegradora.append(String.format("NUMPEDRCA"));
        } else {
            sbIntegradora.append(String.format("NUMPED"));
        }

        // This replaces the command text set earlier. The placeholder becomes NUMPEDRCA or NUMPED,
        // so :numped is matched against the column the caller chose.
        command.setCommandText(sql.replace("{ADITIONALPARAM}",sbIntegradora.toString()));

        DataReader reader = DBManager().getDbReader(command);

        Movimentacao movimentacao = null;

        if (reader.Read()) {

            movimentacao = new Movimentacao();
            movimentacao.setCodFuncCancelamento(reader.getIntOrNull("CODFUNCCANC"));
            movimentacao.setCodFuncConf(reader.getIntOrNull("CODFUNCCONF"));
            movimentacao.setCodFuncEmissaoMapaSep(reader.getIntOrNull("CODFUNCEMISSAOMAPA"));
            movimentacao.setCodFuncFaturamento(reader.getIntOrNull("CODFUNCFAT"));
            movimentacao.setCodFuncLiberacao(reader.getIntOrNull("CODFUNCLIBERA"));
            movimentacao.setCodFuncSep(reader.getIntOrNull("CODFUNCSEP"));
            movimentacao.setDataCancelamento(reader.getDateOrNull("DATACANC"));
            movimentacao.setDataEmissaoMapaSep(reader.getDateOrNull("DTEMISSAOMAPA"));
            movimentacao.setDataFaturamento(reader.getDateOrNull("DTFAT"));
            movimentacao.setDataFinalConf(reader.getDateOrNull("DTFINALCHECKOUT"));
            movimentacao.setDataFinalSep(reader.getDateOrNull("DTFINALSEP"));
            movimentacao.setDataInicialConf(reader.getDateOrNull("DTINICIALCHECKOUT"));
            movimentacao.setDataInicialSep(reader.getDateOrNull("DTINICIALSEP"));
            movimentacao.setDataLiberacao(reader.getDateOrNull("DTLIBERA"));
            movimentacao.setHora(reader.getIntOrNull("hora"));
            movimentacao.setMinuto(reader.getIntOrNull("minuto"));
            movimentacao.setDtEntrega(reader.getDateOrNull("dtentrega"));

            // The billing date and the hour and minute are separate columns of the same row. Here
            // they are merged into one Date, keeping the date's day and taking horafat and
            // minutofat as the time of day.
            if (movimentacao.getDataFaturamento() != null) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(movimentacao.getDataFaturamento());

                Integer horafat = reader.getIntOrNull("horafat");
                Integer minutofat = reader.getIntOrNull("minutofat");

                calendar.set(Calendar.MINUTE, minutofat);
                calendar.set(Calendar.HOUR_OF_DAY, horafat);

                movimentacao.setDataFaturamento(calendar.getTime());

            }

            movimentacao.setMotivo(reader.getStringOrNull("MOTIVO"));
        }

        reader.close();

        if (movimentacao != null) {

            // The same command is reused, so the :numped parameter bound earlier is still attached
            // to the names query.
            command.setCommandText(SQLPedidos.CarregarNomesMovimentacao());

            // Matrículas dos funcionários, separadas por vírgula, para buscar os nomes
            String codigos = "";

            // Each missing employee code gets the name "Desconhecido" right away and is left out
            // of the lookup list. For example, with cancellation null, conference 12 and
            // separation 7, the list becomes "12,7".
            if (movimentacao.getCodFuncCancelamento() != null) {
                codigos += movimentacao.getCodFuncCancelamento();
            } else {
                movimentacao.setNomeFuncCancelamento("Desconhecido");
            }

            if (movimentacao.getCodFuncConf() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncConf());
            } else {
                movimentacao.setNomeFuncConf("Desconhecido");
            }

            if (movimentacao.getCodFuncEmissaoMapaSep() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncEmissaoMapaSep());
            } else {
                movimentacao.setNomeFuncEmissaoMapaSep("Desconhecido");
            }

            if (movimentacao.getCodFuncFaturamento() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncFaturamento());
            } else {
                movimentacao.setNomeFuncFaturamento("Desconhecido");
            }

            if (movimentacao.getCodFuncLiberacao() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncLiberacao());
            } else {
                movimentacao.setNomeFuncLiberacao("Desconhecido");
            }

            if (movimentacao.getCodFuncSep() != null) {
                codigos += String.format("%s%s", !codigos.equals("") ? "," : "", movimentacao.getCodFuncSep());
            } else {
                movimentacao.setNomeFuncSep("Desconhecido");
            }

            // When all six codes are null the names query is skipped, and every name stays
            // "Desconhecido".
            if (codigos.length() > 0) {
                // The codes are spliced into the SQL text as a comma-separated list, not bound as
                // parameters.
                command.setCommandText(command.getCommandText().replace("{CODIGOS}", codigos));
                reader = DBManager().getDbReader(command);

                while (reader.Read()) {

                    // One employee may hold several roles, so each returned row is checked against
                    // all six codes. Names take the form "12 - NAME". A code with no matching row
                    // leaves that name unset.
                    int codigo = reader.getInt("MATRICULA");
                    String nome = reader.getString("NOME");

                    if (movimentacao.getCodFuncCancelamento() != null && codigo == movimentacao.getCodFuncCancelamento()) {
                        movimentacao.setNomeFuncCancelamento(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncConf() != null && codigo == movimentacao.getCodFuncConf()) {
                        movimentacao.setNomeFuncConf(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncEmissaoMapaSep() != null && codigo == movimentacao.getCodFuncEmissaoMapaSep()) {
                        movimentacao.setNomeFuncEmissaoMapaSep(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncFaturamento() != null && codigo == movimentacao.getCodFuncFaturamento()) {
                        movimentacao.setNomeFuncFaturamento(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncLiberacao() != null && codigo == movimentacao.getCodFuncLiberacao()) {
                        movimentacao.setNomeFuncLiberacao(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncSep() != null && codigo == movimentacao.getCodFuncSep()) {
                        movimentacao.setNomeFuncSep(String.format("%s - %s", codigo, nome));
                    }
                }

                reader.close();
            }
        }

        return movimentacao;
    }

    /**
     * Runs the same query as CarregarCortesPedido but only checks whether it returns at least one
     * row.
     */
    public boolean ExistemCortes(long numPedido) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarCortes());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        boolean existe = reader.Read();

        reader.close();

        return existe;
    }

    /**
     * Runs the same query as CarregarFaltasPedido but only checks whether it returns at least one
     * row.
     */
    public boolean ExistemFaltas(long numPedido) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarFaltas());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        boolean existe = reader.Read();

        reader.close();

        return existe;
    }

    /**
     * Writes the order as gzipped JSON to Pedido<number>.dat. An existing file for the same number
     * is overwritten. Nothing is written when external storage is unavailable, and failures are
     * only logged.
     */
    public void ExportarPedido(Pedido pedido) {

        if (ExternalStorage.isExternalStorageAvailable()) {

            try {

                File dest = new File(PASTA_BACKUP_PEDIDOS);
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                File file = new File(dest, "Pedido" + pedido.getNumPedido() + ".dat");

                FileOutputStream outputStream = new FileOutputStream(file);

                outputStream.write(JSONSerializationManager.SerializeAndGZipObject(pedido, null));
                outputStream.close();

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de pedidos no dispositivo");
            }
        }
    }

    /**
     * Same as ExportarPedido, but writes Orcamento<number>.dat to the quotes backup folder.
     */
    public void ExportarOrcamento(Pedido pedido) {

        if (ExternalStorage.isExternalStorageAvailable()) {

            try {

                File dest = new File(PASTA_BACKUP_ORCAMENTOS);
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                File file = new File(dest, "Orcamento" + pedido.getNumPedido() + ".dat");

                FileOutputStream outputStream = new FileOutputStream(file);

                outputStream.write(JSONSerializationManager.SerializeAndGZipObject(pedido, null));
                outputStream.close();

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de orcamento no dispositivo");
            }
        }
    }

    public void ExportarCriticas(List<Critica> criticas) {

        if (ExternalStorage.isExternalStorageAvailable()) {

            try {

                File dest = new File("/storage/emulated/0/Acme Software/PESales/Criticas");
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                // The file name is fixed, so each call replaces the previous critiques file.
                File file = new File(dest, "Criticas.dat");

                FileOutputStream outputStream = new FileOutputStream(file);

                outputStream.write(JSONSerializationManager.SerializeAndGZipObject(criticas, null));
                outputStream.close();

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de citicas no dispositivo");
            }
        }
    }
}
