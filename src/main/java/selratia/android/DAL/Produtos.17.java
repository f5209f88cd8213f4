package selratia.android.DAL;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.ExportacaoDataAtualizacaoFotos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoGrupoMix;
import selratia.android.maxformulas.DadosFormula;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

    /**
     * Builds the placeholder map consumed by the formula engine. Every value is a string, and a
     * later put on the same key replaces the earlier one. App.getPedido() with its filial,
     * cliente, endereço and ramo de atividade is dereferenced directly, so an order must be loaded
     * before this is called.
     */
    public HashMap<String, String> getParametrosFormula(DataReader dbReader, Produto produto, boolean usarMotorCalculo) {
        HashMap<String, String> input = new HashMap<>();

        input.put("[PAUTATAB]", String.valueOf(dbReader.getDouble("PAUTA")));
        // Rates are read as fractions and passed as percentages, so 0.18 becomes "18.0" and 0
        // becomes "0.0".
        input.put("[ALIQICMS1TAB]", String.valueOf(dbReader.getDouble("ALIQICMS1") * 100));
        input.put("[ALIQICMS2TAB]", String.valueOf(dbReader.getDouble("ALIQICMS2") * 100));
        input.put("[IVATAB]", String.valueOf(dbReader.getDouble("PERCIVA") * 100.0));
        input.put("[PERCBASEREDST]", getValorPercentualFormulas(dbReader.getDouble("PERCBASEREDST")));
        input.put("[PERCBASERED]", getValorPercentualFormulas(dbReader.getDouble("PERCBASERED")));
        input.put("[PERCBASEREDST2TRANSF]", "100.0");
        input.put("[VLULTENTMES]", String.valueOf(produto.getValorUltimaEntradaMes()));
        input.put("[PERACRESCIMOFUNCEP]", getValorNVLFormulas(dbReader.getDouble("PERACRESCIMOFUNCEP")));
        input.put("[VLFRETEIPI]", "0.0");
        input.put("[VLFRETE]", "0.0");
        input.put("[VLOUTRASDESP]", "0.0");

        if (App.getPedido().getFilial().getEndereco().getUf() != App.getPedido().getCliente().getEndereco().getUf()) {
            input.put("[PAUTAICMS]", "0.0");
        } else {
            input.put("[PAUTAICMS]", "0.0");
        }

        input.put("[VLIPIPORKGVENDATAB]", dbReader.getDoubleOrNull("vlipiporkg") == null ? "0" : String.valueOf(dbReader.getDoubleOrNull("vlipiporkg")));
        input.put("[PESOBRUTO]", String.valueOf(produto.getPesoBruto()));
        input.put("[VLPAUTAIPIVENDATAB]", String.valueOf(dbReader.getDoubleOrNull("vlpauta") == null ? 0.0 : dbReader.getDoubleOrNull("vlpauta")));
        input.put("[PERCIPIVENDATAB]", String.valueOf(getValorNVLFormulas(dbReader.getDoubleOrNull("percipi"))));
        input.put("[CONDVENDA]", String.valueOf(App.getPedido().getTipoVenda().getCodigo()));
        input.put("[VLIPIPAUTATV10TAB]", "0.0");
        input.put("[APLICAPERCREDALIQIPI]", "N");
        input.put("[VLIPIPAUTATV10TAB]", "0.0");
        input.put("[PERCREDALIQIPI]", "0.0");
        input.put("[PERACRESBASEIPI]", "0.0");
        input.put("[UFCLIENTE]", App.getPedido().getCliente().getEndereco().getUf());
        input.put("[MARGEMMVA]", getValorNVLFormulas(App.getPedido().getCliente().getRamoAtividade().getCnae().getMva()));
        input.put("[PERCARGATRIBMEDIA]", getValorNVLFormulas(App.getPedido().getCliente().getRamoAtividade().getCnae().getPercCargaTributariaMedia()));
        input.put("[UFFILIAL]", App.getPedido().getFilial().getEndereco().getUf());
        input.put("[VLDESCICMISENCAO]", "0.0");
        input.put("[VLDESCREDUCAOPIS]", "0.0");
        input.put("[VLDESCREDUCAOCOFINS]", "0.0");
        input.put("[VLDESCSUFRAMA]", "0.0");
        input.put("[INDICECOMPBASESTMT]", getValorNVLFormulas(dbReader.getDouble("indicecompbasestmt")));
        input.put("[INDICECOMPBASESTMG]", getValorNVLFormulas(dbReader.getDouble("indicecompbasestmg")));
        input.put("[PRECOMAXCONSUM]", String.valueOf(produto.getPrecoMaxConsum()));
        input.put("[PERCBASESTRJ]", getValorNVLFormulas(dbReader.getDouble("PERCBASESTRJ")));

        String cod = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialString(App.getPedido().getFilial().getCodigo(), "VALORMEDIOSTPRECIFIC", "");

        // usarContSemSt ends up true when VALORMEDIOSTPRECIFIC is "C", or whenever precificação
        // validation is off, whatever the setting.
        Boolean maximaValidarPrecific = (App.getPedido() != null && App.getPedido().getConfiguracoes().isMaximaValidarprecific());
        Boolean usarContSemSt = "C".equals(cod);
        if (!maximaValidarPrecific) {
            usarContSemSt = true;
        }

        // VLULTENT source: with the calculation engine, the product's own last entry is used only
        // when the row has utilizamotorcalculo = "S" and usarContSemSt is false; otherwise the
        // month-entry rule in getValorUltimaEntradaMes applies. Without the engine, usarContSemSt
        // picks the cost without ST.
        if (usarMotorCalculo) {

            if ("S".equals(dbReader.getString("utilizamotorcalculo")) && !usarContSemSt) {
                input.put("[VLULTENT]", String.valueOf(produto.getValorUltEnt()));
            } else {
                input.put("[VLULTENT]", String.valueOf(getValorUltimaEntradaMes(produto, cod)));
            }
        } else {
            if (usarContSemSt) {
                input.put("[VLULTENT]", String.valueOf(produto.getVlultentcontsemst()));

            } else {
                input.put("[VLULTENT]", String.valueOf(produto.getValorUltEnt()));

            }
        }

        input.put("[ALIQICMSFECP]", getValorNVLFormulas(dbReader.getDouble("aliqicmsfecp")));

        input.put("[VLFRETE]", "0.0");
        input.put("[VLFRETEIPI]", "0.0");
        input.put("[VLOUTRASDESP]", "0.0");
        input.put("[TAXA0]", "0.0");

        input.put("[VLACRESFRETEKG]", "0.0");

        input.put("[PERCACRESCIMOFRETE]", "0.0");
        input.put("[PERFRETE]", "0.0");

        input.put("[VALORULTENT]", String.valueOf(produto.getValorUltEnt()));

        input.put("[CUSTONFSEMST]", String.valueOf(produto.getValorUltEnt()));

        input.put("[VLICMSPARTREM]", "0.0");
        input.put("[CONSUMIDORFINAL]", App.getPedido().getCliente().getConfiguracoes().isConsumidorFinal() ? "S" : "N");
        input.put("[CONSUMIDORFINAL]", App.getPedido().getCliente().getConfiguracoes().isConsumidorFinal() ? "S" : "N");
        input.put("[CONTRIBUINTE]", App.getPedido().getCliente().getConfiguracoes().isContribuinte() ? "S" : "N");
        input.put("[VLDESCONTO]", dbReader.getString("PTABELA"));

        /**
         * Para cliente do Simples Nacional, a redução de base de cálculo ST do cliente
         * sobrepõe a do produto quando informada.
         */
        if (App.getCliente().getConfiguracoes().isSimplesNacional()) {
            double redBaseSt = dbReader.getDouble("PERCREDBCSTCLISN");
            if (redBaseSt > 0) {
                // A positive client reduction overrides the product's PERCBASEREDST set earlier;
                // zero or negative keeps the product value.
                input.put("[PERCBASEREDST]", getValorPercentualFormulas(redBaseSt));
            }

            /**
             * Percentual de redução do valor de venda para o Simples Nacional.
             */
            input.put("[PERCREDBCSTCLISN]", getValorPercentualFormulas(dbReader.getDouble("PERCREDPVENDASIMPLESNAC")));
        } else {
            // Non-Simples clients always get "100.0" here.
            input.put("[PERCREDBCSTCLISN]", "100.0");
        }

        // This only matches when both ICMS rates were exactly zero, because any nonzero fraction
        // times 100 prints as something other than "0.0".
        if ("0.0".equals(input.get("[ALIQICMS1TAB]")) && "0.0".equals(input.get("[ALIQICMS2TAB]")) && input.containsKey("[ALIQICMSFECP]")) {
            input.put("[ALIQICMSFECP]", getValorNVLFormulas(dbReader.getDouble("aliqicmsfecp")));
        }

        return input;
    }

    /**
     * Returns the month's last entry value when it is positive and any of the ST last-entry flags
     * is set, or cod is "V". For example, 12.5 with cod "V" returns 12.5. A value of 0 always
     * falls back to the cost without ST.
     */
    public final Double getValorUltimaEntradaMes(Produto produto, String cod) {
        boolean condUltent = produto.getValorUltimaEntradaMes() > 0 && (produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || produto.getTributacao().getSt().isUsarValorUltEntradaBaseST() || "V".equals(cod));
        if (condUltent) {
            return produto.getValorUltimaEntradaMes();
        }
        return produto.getCustoNotaFiscalSemSt_St();
    }

    /**
     * All commands run in order inside one transaction, and it is committed only after the last
     * command has executed.
     */
    public void atualizarFormulas(DadosFormula formulas) {
        DBManager().TransactionBegin();
        DataCommand command = DBManager().GetCommand(true);
        for (String comando : formulas.getComandos()) {
            command.setCommandText(comando);
            command.ExecuteNonQuery();
        }
        DBManager().TransactionCommit();
    }

    public List<ProdutoGrupoMix> listarProdutosGrupoMix(int codcliente, int codramo, String codfilial) {
        List<ProdutoGrupoMix> itens = new ArrayList<>();
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.listarProdutosGrupoMix());
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcliente);
        command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        command.Parameters.add(":codramoativ", DataParameter.DataType.NUMBER, codramo);
        command.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, App.getUsuario().getCodigoSupervisor());
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial);

        DataReader dbReader = DBManager().getDbReader(command);
        while (dbReader.Read()) {
            ProdutoGrupoMix item = new ProdutoGrupoMix();
            item.setCodmix(dbReader.getInt("codmix"));
            item.setDescricao(dbReader.getString("descricao"));
            item.setCodprod(dbReader.getInt("codprod"));
            item.setCodaux(dbReader.getLong("codauxiliar"));
            itens.add(item);
        }
        dbReader.close();
        return itens;
    }

    /**
     * Returns true as soon as any family row has ordenar = "S". The reader is closed on both exit
     * paths.
     */
    public boolean ListarOrdenarFamiliaItem() {
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.listarFamiliaProdutos());
        DataReader dbReader = DBManager().getDbReader(command);
        while (dbReader.Read()) {
            if ("S".equals(dbReader.getString("ordenar"))) {
                dbReader.close();
                return true;
            }
        }
        dbReader.close();
        return false;
    }

    public int getQuantidadeFotosProduto() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select count(*) from mxsfotoatualiz");
        return command.ExecuteScalarInteger();
    }

    /**
     * setTransactionSuccessful is reached only if every insert completes. endTransaction in
     * finally then commits, or rolls back all rows if any insert threw.
     */
    public void importarDatasFotoProduto(ExportacaoDataAtualizacaoFotos mapProdutos) {
        try {
            DBManager().GetConnection().beginTransaction();
            HashMap<Long, Date> produtos = mapProdutos.getProdutos();
            for (Map.Entry<Long, Date> pair : produtos.entrySet()) {
                insertLastModified(pair.getKey(), pair.getValue());
            }
            DBManager().GetConnection().setTransactionSuccessful();
        } finally {
            DBManager().GetConnection().endTransaction();
        }
    }

    /**
     * Keeps the max(data) per product. The date pattern must match insertLastModified. A row whose
     * date fails to parse is skipped and does not abort the loop.
     */
    public HashMap<Long, Date> getLastModified() {
        HashMap<Long, Date> mapProduto = new HashMap<>();
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText("select codprod, max(data) as data from MXSFOTOATUALIZ group by codprod");
        DataReader dbReader = DBManager().getDbReader(command);
        Date dateLastModified;
        DateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        while (dbReader.Read()) {
            try {
                dateLastModified = sdfDate.parse(dbReader.getString("data"));
                Long codigoProduto = dbReader.getLong("codprod");
                mapProduto.put(codigoProduto, dateLastModified);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbReader.close();
        return mapProduto;
    }

    public void insertLastModified(long codprod, Date data) {
        // Stored as text in the same dd/MM/yyyy HH:mm:ss pattern that getLastModified parses.
        String dtIn = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select count(*) from mxsfotoatualiz where codprod = :codprod");
        command.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codprod);
        command.Parameters.add(":DATA", DataParameter.DataType.STRING, dtIn);
        int count = command.ExecuteScalarInteger();
        // The same command and its bound parameters are reused for the write, so :DATA is bound
        // before the count query even runs.
        if (count > 0) {
            //update
            command.setCommandText("UPDATE MXSFOTOATUALIZ SET data = :DATA WHERE codprod = :CODPROD");
        } else {
            //insert
            command.setCommandText("INSERT OR REPLACE INTO MXSFOTOATUALIZ (codprod, data) VALUES (:CODPROD,:DATA)");
        }
        command.ExecuteNonQuery();
    }

    public void cleanLastModified() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("DELETE FROM MXSFOTOATUALIZ");
        command.ExecuteNonQuery();
    }


    /**
     * With no rows for this filial and tipo de venda there is no restriction at all. With rows
     * present, the department is restricted unless it appears among them. Filial '99' matches any
     * filial.
     */
    public boolean existeRestricao(String codFilial, int codTipoVenda, int codDepto){

        if(!existeRestricaoBonif(codFilial,codTipoVenda,codDepto))
            return false;

        // Há restrição quando o departamento não consta entre os liberados para a filial e o tipo de venda
        String sql = "SELECT COUNT(*) FROM MXSRESTRICAOVENDABON R " +
                      " WHERE (R.CODFILIAL = :CODFILIAL OR R.CODFILIAL = '99') " +
                      String.format(" AND R.CODTIPOVENDA = %s ", codTipoVenda) +
                      String.format(" AND R.CODDEPTO = %s ", codDepto);

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codFilial);
        return  cmd.ExecuteScalarInteger() <= 0;
    }

    /**
     * True when at least one row exists for the filial, or for '99', with this tipo de venda,
     * whatever the department.
     */
    public boolean existeRestricaoBonif(String codFilial, int codTipoVenda, int codDepto){

        String sql = "SELECT COUNT(*) FROM MXSRESTRICAOVENDABON R " +
                " WHERE (R.CODFILIAL = :CODFILIAL OR R.CODFILIAL = '99') " +
                String.format(" AND R.CODTIPOVENDA = %s ", codTipoVenda);

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codFilial);

        return cmd.ExecuteScalarInteger() > 0;
    }
}
