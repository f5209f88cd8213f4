package selratia.android.DAL;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.ExternalStorage;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Critica;
import selratia.android.Entity.FornecedorTotalizador;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {

    /**
     * Loads every regular file in the backup folder as a gzipped JSON Pedido. Subdirectories are
     * skipped.
     */
    public List<Pedido> ImportarPedidos() {
        List<Pedido> lstPedido = new java.util.ArrayList<Pedido>();
        Pedido pedido = new Pedido();

        String pasta = PASTA_BACKUP_PEDIDOS;
        if (ExternalStorage.isExternalStorageAvailable()) {
            try {
                File diretorio = new File(pasta);
                // listFiles returns null when the folder is missing or is not a directory. In that
                // case the result is an empty list.
                File[] arquivos = diretorio.listFiles();
                java.util.ArrayList<String> arquivosInternos = new java.util.ArrayList<String>();
                String path = "";
                if (arquivos != null) {
                    for (int i = 0; i < arquivos.length; i++) {
                        File arquivo = arquivos[i];
                        if (arquivo.isFile()) {
                            arquivosInternos.add(arquivo.getName());
                        }
                    }
                }
                for (int i = 0; i < arquivosInternos.size(); i++) {
                    path = PASTA_BACKUP_PEDIDOS + "/" + arquivosInternos.get(i);
                    File arquivoTemp = new File(path);
                    if (arquivoTemp.exists()) {
                        FileInputStream streamBinaryFile = new FileInputStream(arquivoTemp);
                        // A single read may return fewer bytes than requested, so the loop
                        // continues until the whole length is read or the stream ends.
                        int fileLength = (int) arquivoTemp.length();
                        byte[] encodedBytes = new byte[fileLength];
                        int cont = 0;
                        while (cont < fileLength) {
                            int lidos = streamBinaryFile.read(encodedBytes, cont, fileLength - cont);
                            if (lidos < 0)
                                break;
                            cont = cont + lidos;
                        }
                        streamBinaryFile.close();
                        pedido = (Pedido) JSONSerializationManager.DeserializeAndUnGZipObject(encodedBytes, Pedido.class);
                    }
                    lstPedido.add(pedido);
                }

            } catch (Exception ex) {
                Log.e("PESALES", "Erro ao carregar arquivo de pedidos do cartao de memoria");
            }
        }

        return lstPedido;
    }

    /**
     * Returns an empty list when storage is unavailable, the file is absent or reading fails.
     */
    public List<Critica> ImportarCriticas() {
        java.util.ArrayList<Critica> lstCriticas = new java.util.ArrayList<Critica>();

        if (ExternalStorage.isExternalStorageAvailable()) {
            try {
                String path = "/storage/emulated/0/Empresa Exemplo/PESales/Criticas/Criticas.dat";
                File arquivoTemp = new File(path);
                if (arquivoTemp.exists()) {
                    FileInputStream streamBinaryFile = new FileInputStream(arquivoTemp);
                    int fileLength = (int) arquivoTemp.length();
                    byte[] encodedBytes = new byte[fileLength];
                    int cont = 0;
                    while (cont < fileLength) {
                        int lidos = streamBinaryFile.read(encodedBytes, cont, fileLength - cont);
                        if (lidos < 0)
                            break;
                        cont = cont + lidos;
                    }
                    streamBinaryFile.close();

                    // The TypeToken keeps the generic element type Critica through erasure, so the
                    // JSON array is read as Critica objects.
                    lstCriticas = (java.util.ArrayList<Critica>) JSONSerializationManager.DeserializeAndUnGZipObject(encodedBytes, new TypeToken<java.util.ArrayList<Critica>>(){}.getType());
                }
            } catch (Exception ex) {
                Log.e("PESALES", "Erro ao carregar arquivo de pedidos do cartao de memoria");
            }
        }

        return lstCriticas;
    }

    /**
     * Counts the same regular files that ImportarPedidos reads. It returns 0 when storage is
     * unavailable or the folder cannot be listed.
     */
    public int obterQuantidadePedidosImportados() {
        List<String> arquivosInternos = new java.util.ArrayList<String>();
        String pasta = PASTA_BACKUP_PEDIDOS;

        if (ExternalStorage.isExternalStorageAvailable()) {
            File diretorio = new File(pasta);
            File[] arquivos = diretorio.listFiles();
            if (arquivos != null) {
                for (int i = 0; i < arquivos.length; i++) {
                    File arquivo = arquivos[i];
                    if (arquivo.isFile()) {
                        arquivosInternos.add(arquivo.getName());
                    }
                }
            }
        }
        return arquivosInternos.size();
    }

    public boolean isFilialUtilizaVendaPorEmbalagem(String codFilial) {
        boolean ret = false;

        DataCommand cmd = DBManager().GetCommand();
        // The branch setting falls back to the ERP configuration, then to 'N'. The query joins
        // every MXSCONFIGERP row, so when several rows come back, the last one read decides.
        cmd.setCommandText("SELECT IFNULL (IFNULL (mxsfilial.utilizavendaporembalagem,\tmxsconfigerp.utilizavendaporembalagem),\t'N') AS utilizavendaporembalagem from MXSFILIAL, MXSCONFIGERP WHERE MXSFILIAL.CODIGO = :codigo");
        cmd.Parameters.add(":codigo", DataParameter.DataType.STRING, codFilial);
        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read()) {
            String retSql = dr.getStringOrNull(0);
            if (retSql != null) {
                // Only "S" enables selling by package. A missing branch, or any other value,
                // leaves false.
                ret = retSql.equals("S");
            }
        }
        dr.close();

        return ret;
    }

    /**
     * Returns false only when send windows are configured and none matches the current day, time
     * and branch. An empty MXSPERIMPPED table always allows sending.
     */
    public boolean validarHorarioEnvio(long numPed) {
        boolean validado = true;

        StringBuilder criteria = new StringBuilder();
        String dataAtual = "TIME('now','localtime')";
        // The first column counts windows matching the filters below. The subquery counts every
        // row in the table, so a zero there means no window is configured at all.
        criteria.append("SELECT COUNT(*), (SELECT COUNT(*) FROM MXSPERIMPPED) FROM MXSPERIMPPED WHERE ");
        // Calendar numbers days from 1 (Sunday) to 7 (Saturday), which is the order of the cases.
        int i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case 1: //domingo
                criteria.append(" DOMINGO = 'S' AND " + dataAtual + " BETWEEN TIME(DOMINGOHORAINICIAL) AND TIME(DOMINGOHORAFINAL)");
                break;
            case 2: //segunda
                criteria.append(" SEGUNDA = 'S' AND " + dataAtual + " BETWEEN TIME(SEGUNDAHORAINICIAL) AND TIME(SEGUNDAHORAFINAL)");
                break;
            case 3: //terca
                criteria.append(" TERCA = 'S' AND " + dataAtual + " BETWEEN TIME(TERCAHORAINICIAL) AND TIME(TERCAHORAFINAL)");
                break;
            case 4: //quarta
                criteria.append(" QUARTA = 'S' AND " + dataAtual + " BETWEEN TIME(QUARTAHORAINICIAL) AND TIME(QUARTAHORAFINAL)");
                break;
            case 5: //quinta
                criteria.append(" QUINTA = 'S' AND " + dataAtual + " BETWEEN TIME(QUINTAHORAINICIAL) AND TIME(QUINTAHORAFINAL)");
                break;
            case 6: //sexta
                criteria.append(" SEXTA = 'S' AND " + dataAtual + " BETWEEN TIME(SEXTAHORAINICIAL) AND TIME(SEXTAHORAFINAL)");
                break;
            case 7: //sabado
                criteria.append(" SABADO = 'S' AND " + dataAtual + " BETWEEN TIME(SABADOHORAINICIAL) AND TIME(SABADOHORAFINAL)");
                break;
        }
        // Windows apply when they belong to the order's branch or to branch '99'.
        criteria.append(" AND CODFILIAL IN ((SELECT CODFILIAL FROM MXSPEDIDO WHERE NUMPED = :numped), '99')");
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(criteria.toString());
        cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        DataReader dr = DBManager().getDbReader(cmd);
        if (dr.Read()) {
            int count = dr.getInt(0);
            int validarHorarios = dr.getInt(1);

            // nao tem horario para aquela data e horario
            if ((count <= 0) && (validarHorarios != 0)) {
                validado = false;
            }
        }

        return validado;
    }

    /**
     * Overwrites the order's cost, weight, value, tax and commission totals with the query
     * results. The two flags are passed as "S" or "N". If no row comes back, the order keeps its
     * previous totals.
     */
    public void recarregarTotalizadoresPedido(Pedido pedido, boolean abaterImpostos, boolean calcularPVendaReducoes) {
        DataCommand cmd = DBManager().GetCommand();

        cmd.setCommandText(SQLPedidos.CarregarTotalizadoresPedido());
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
        cmd.Parameters.add("abaterimpostoscomissao", DataParameter.DataType.STRING, abaterImpostos ? "S" : "N");
        cmd.Parameters.add("calcularpvendareducoes", DataParameter.DataType.STRING, calcularPVendaReducoes ? "S" : "N");

        DataReader dr = DBManager().getDbReader(cmd);
        if (dr.Read()) {
            pedido.setCustoContabil(dr.getDouble("custocontabil"));
            pedido.setCustoFinanceiro(dr.getDouble("custofinanceiro"));
            pedido.setCustoReal(dr.getDouble("custoreal"));
            pedido.setCustoReposicao(dr.getDouble("custoreposicao"));
            pedido.setPesoBruto(dr.getDouble("pesobruto"));
            pedido.setPesoLiquido(dr.getDouble("pesoliquido"));
            pedido.setValorTabela(dr.getDouble("valortabela"));
            pedido.setValorTotal(dr.getDouble("valortotal"));
            pedido.setValorSemImpostos(dr.getDouble("precosemimpostos"));
            pedido.setValorBaseST(dr.getDouble("valorbasest"));
            pedido.setValorIPI(dr.getDouble("totalipi"));
            pedido.setValorST(dr.getDouble("totalst"));
            pedido.setValorComissao(dr.getDouble("valorcomissao"));
            // The item count is the only integer field. Volume quantity is read as a double.
            pedido.setQtdeItens(dr.getInt("quantidadeitens"));
            pedido.setQtdeVolumes(dr.getDouble("quantidadevolumes"));
            pedido.setValorSaldoCC(dr.getDouble("totalccpedido"));
            pedido.setValorSaldoCCCredito(dr.getDouble("saldocccredito"));
            pedido.setValorSaldoCCDebito(dr.getDouble("saldoccdebito"));
            pedido.setVolume(dr.getDouble("totalvolume"));
            pedido.setTotalReducoesSuframaPisCofins(dr.getDouble("totalreducoesdescontobase"));
            pedido.setTotalReducoesSuframaPisCofinsEntrada(dr.getDouble("totalreducoesbase"));
            pedido.setValorTotalBonificado(dr.getDouble("valortotalbonificacao"));
            pedido.setValorFECP(dr.getDouble("totalfecp"));
            pedido.setValorTotalUltimaCompra(dr.getDouble("vlultcompra"));
        }
        dr.close();
    }


    public int obterProximaSequenciaPedido(long numPed) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPed);
        cmd.setCommandText(SQLPedidos.ObterProximaSequenciaPedido());

        return cmd.ExecuteScalarInteger();
    }

    /**
     * True when at least one item of the order has no product record.
     */
    public boolean verificaExistenciProdutoSemCadastro(long numPed) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPed);
        cmd.setCommandText(SQLPedidos.VerificaExistenciaProdutosSemCadastro());

        return cmd.ExecuteScalarInteger() > 0;
    }

    public boolean validarCaixaFechadaProdutosPedido(long numPed) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        cmd.setCommandText(SQLPedidos.ValidarCaixaFechada());

        return (cmd.ExecuteScalarInteger() == null) || (cmd.ExecuteScalarInteger() == 0);
    }

    /**
     * Distinct operation types for the same code and barcode. A count above 1 means both exchange
     * operations are present. COUNT(DISTINCT) ignores NULLs, so items without a type do not count.
     */
    public boolean verificarExistenciaAmbasOperacoesTroca(Produto p) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT count(distinct tipooperacaotroca) FROM MXSITEMPEDIDO WHERE codigo = :codigo and codigobarras = :codigobarras");
        cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, p.getCodigo());
        cmd.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, p.getCodigoBarrasEmbalagem());

        return cmd.ExecuteScalarInteger() > 1;
    }

    /**
     * Returns one entry per order item sharing the product code, such as different packages of one
     * product.
     */
    public List<ProdutoBase> obterListProdutosMesmoCodigo(int codigo) {
        List<ProdutoBase> lstProd = new java.util.ArrayList<ProdutoBase>();

        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText(SQLPedidos.ListarItensMesmoCodigo());
        dataCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigo);
        DataReader dataReader = (DataReader) this.DBManager().getDbReader(dataCommand);

        while (dataReader.Read()) {
            ProdutoBase produto = new ProdutoBase();
            produto.setCodigo(dataReader.getInt("codigo"));
            produto.setDescricao(dataReader.getString("descricao"));
            produto.setCodigoBarras(dataReader.getLong("codigobarras"));
            produto.setSequencia(dataReader.getInt("sequencia"));
            produto.setFatorEmbalagem(dataReader.getDouble("fatorembalagem"));
            produto.setEmbalagem(dataReader.getString("emb"));
            produto.setQuantidade(dataReader.getDouble("quantidade"));
            produto.setPrecoVenda(dataReader.getDouble("precovenda"));
            produto.setPrecoTabela(dataReader.getDouble("precotabela"));
            produto.setPercDesconto(dataReader.getDouble("perdesc"));
            produto.setCodigoCampanhaDesconto(dataReader.getInt("campanhadesconto"));
            produto.setPoliticaPrecoFixo(dataReader.getString("politicaprecofixo").equals("S") ? true : false);
            produto.setCustoFinanceiro(dataReader.getDouble("custofinanceiro"));
            produto.setCodigoDescontoSimulador(dataReader.getLong("coddescontosimulador"));
            // Putting the "S" literal first makes a null column give false.
            produto.setCampanhaDescontoProgressivo("S".equals(dataReader.getString("campanhadescontoprogressivo")) ? true : false);
            lstProd.add(produto);
        }
        return lstProd;
    }

    public List<Pedido> listarPedidosEntregaFutura(Cliente cliente, long numPedEst, Date dtInicio, Date dtFim) {
        List<Pedido> pedidos = new java.util.ArrayList<Pedido>();
        Pedido pedido;
        String aditionalCondition = new String();
        String sql = new String();

        DataCommand dataCommand = this.DBManager().GetCommand();
        sql = SQLPedidos.ListarPedidosEntregaFuturaDisponiveis();

        // A value of zero or less means no order filter.
        if (numPedEst > 0) {
            aditionalCondition += "\n and numped = :numped";
            dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedEst);
        }

        // The date filter is applied only when both bounds are given. BETWEEN includes both ends.
        if (dtInicio != null && dtFim != null) {
            aditionalCondition = aditionalCondition + "\n and data between :datainicio and :datafim";
            dataCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, dtInicio);
            dataCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, dtFim);
        }

        // With no filters the placeholder is replaced by an empty string, so the base query runs
        // unchanged.
        dataCommand.setCommandText(sql.replace("{ADITIONALCONDITION}", aditionalCondition));
        dataCommand.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());

        DataReader dateReader = (DataReader) this.DBManager().getDbReader(dataCommand);

        while (dateReader.Read()) {
            pedido = new Pedido();
            pedido.setCliente(new Cliente());
            pedido.setNumPedido(dateReader.getLong("numped"));
            pedido.setValorTotal(dateReader.getDouble("vltotal"));
            pedido.getCliente().setNome(dateReader.getStringOrNull("cliente"));
            pedido.setData(dateReader.getDate("data"));
            pedidos.add(pedido);
        }

        return pedidos;
    }

    /**
     * True when the client has at least one future-delivery stock row.
     */
    public boolean verificarExistenciaPedidoEntregaFutura(Cliente cliente) {
        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText("SELECT count(1) FROM mxsestfut WHERE codcli = :codcli");
        dataCommand.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());

        return dataCommand.ExecuteScalarInteger() > 0;
    }

    /**
     * Adds each product's quantity to qtvendido for the matching future-delivery row, keyed by the
     * TV7 order number. Products without a matching row update nothing.
     */
    public void removerEstoqueEntregaFutura(Pedido pedido) {
        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText("UPDATE mxsestfut set qtvendido = (qtvendido + :quantidade) where numped = :numped and codprod = :codprod");

        for (Produto produto : pedido.getProdutos()) {
            dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedidoTV7());
            dataCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
            dataCommand.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, produto.getQuantidade());
            dataCommand.ExecuteNonQuery();

            // The parameters are cleared on every pass, so the next product binds fresh values
            // under the same names.
            dataCommand.Parameters.clear();
        }
    }

    /**
     * This is the inverse of removerEstoqueEntregaFutura. For example, qtvendido 10 with quantity
     * 3 becomes 7.
     */
    public void adicionarEstoqueEntregaFutura(Pedido pedido) {
        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText("UPDATE mxsestfut set qtvendido = (qtvendido - :quantidade) where numped = :numped and codprod = :codprod");

        for (Produto produto : pedido.getProdutos()) {
            dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedidoTV7());
            dataCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
            dataCommand.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, produto.getQuantidade());
            dataCommand.ExecuteNonQuery();

            dataCommand.Parameters.clear();
        }
    }

    /**
     * Entry 0 is always a "NENHUM" placeholder with code 0 and zero totals, so the list is never
     * empty. Real suppliers start at index 1.
     */
    public List<FornecedorTotalizador> obterListaFornecedoresNoPedido() {
        List<FornecedorTotalizador> listaFornecedor = new java.util.ArrayList<FornecedorTotalizador>();

        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText(SQLPedidos.CarregarFornecedoresIncluidosPedido());
        DataReader dataReader = this.DBManager().getDbReader(dataCommand);

        FornecedorTotalizador ft = new FornecedorTotalizador();
        ft.setCodigo(0);
        ft.setNome("NENHUM");
        ft.setVlTabela(0);
        ft.setVlTotal(0);
        ft.setQuantidadeItens(0);
        listaFornecedor.add(ft);


        while (dataReader.Read()) {
            ft = new FornecedorTotalizador();
            ft.setCodigo(dataReader.getInt("codfornec"));
            ft.setNome(dataReader.getString("fornecedor"));
            ft.setVlTabela(dataReader.getDouble("vltabela"));
            ft.setVlTotal(dataReader.getDouble("vlvenda"));
            ft.setQuantidadeItens(dataReader.getInt("quantidadeitens"));
            listaFornecedor.add(ft);
        }
        dataReader.close();

        return listaFornecedor;
    }
}
