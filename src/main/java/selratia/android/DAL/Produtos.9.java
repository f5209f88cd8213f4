package selratia.android.DAL;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.Entity.produto.PrevisaoEntrega;
import selratia.android.sql.SQLProdutos;

/**
 * Data access for product-related lookups: commission percentages, profitability colors,
 * additional product data, pickup branches and delivery forecasts. Each method builds its own
 * command from DBManager().
 */
public class Produtos extends DataAccessLayerBase {

    /**
     * Obtem o percentual de comissao de acordo com a faixa de desconto utilizado
     *
     * @param pedido
     * @param codepto
     * @param codsec
     * @param codprod
     * @param perdesc
     * @return
     */
    public Double ObterPercentualComissaoFaixaDeDescontoRegiao(Pedido pedido, int codepto, int codsec, int codprod, double perdesc) {
        // When GRAVAR_FILIAL_NF_NULO is on, the commission band is looked up by the region of the
        // invoicing branch, falling back to the order branch if no invoicing branch is set. If
        // that lookup finds no region, the order's own region is kept.
        boolean gravarFilialNFNulo = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GRAVAR_FILIAL_NF_NULO", false);
        int regiao = pedido.getRegiao().getCodigo();
        if (gravarFilialNFNulo) {
            selratia.android.BLL.Regioes regioesBLL = new selratia.android.BLL.Regioes();
            Filial filialNF = pedido.getFilialNF() != null ? pedido.getFilialNF() : pedido.getFilial();
            Regiao regiaoFilialNF = regioesBLL.CarregarRegiaoFilialNF(pedido.getCliente().getCodigo(), filialNF.getCodigo());
            if (regiaoFilialNF != null) {
                regiao = regiaoFilialNF.getCodigo();
            }
        }
        String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoRegiao();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        cmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, regiao);
        cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codepto);
        cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codsec);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        // The discount arrives as a fraction and is bound as a percentage. For example, 0.05
        // becomes 500 and then 5.0. The multiply and divide pair nets a factor of 100.
        double perdesc2 = (perdesc * 100) * 100;
        perdesc2 = perdesc2 / 100;
        cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, perdesc2);
        return cmd.ExecuteScalarDouble();
    }

    /**
     * Obtem a lista de todas comissoes de acordo com faixa de desconto
     *
     * @param pedido
     * @param codepto
     * @param codsec
     * @param codprod
     * @return
     */
    public List<ComissaoProgressivaProduto> ObterListaPercentualComissaoFaixaDeDescontoRegiao(Pedido pedido, int codepto, int codsec, int codprod) {
        String sql = SQLProdutos.ObterListaPercentualComissaoFaixaDeDescontoRegiao();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        // This list always uses the order's region. It does not apply the invoicing-branch
        // override used by ObterPercentualComissaoFaixaDeDescontoRegiao.
        cmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());
        cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codepto);
        cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codsec);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        cmd.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cmd);
        List<ComissaoProgressivaProduto> lista = new LinkedList<>();

        // Each row is one discount band with its start and end discount and the commission paid
        // inside that band.
        while (reader.Read()) {
            ComissaoProgressivaProduto comissao = new ComissaoProgressivaProduto();
            comissao.setPercom(reader.getDouble("percom"));
            comissao.setPerdescini(reader.getDouble("perdescini"));
            comissao.setPerdescfim(reader.getDouble("perdescfim"));
            lista.add(comissao);
        }
        reader.close();
        return lista;
    }

    /**
     * Obtem o percentual de comissao por linha de produto
     *
     * @param codprod
     * @param codplpag
     */
    public Double ObterPercentualComissaoLinhaDeProduto(int codprod, int codplpag) {
        String sql = SQLProdutos.ObterPercentualComissaoLinhaDeProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        cmd.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, codplpag);
        return cmd.ExecuteScalarDouble();
    }

    /**
     * Obtem o percentual de comissao de um produto
     *
     * @param codigoProduto produto de referencia
     * @return percentual de comissao do produto
     */
    public Double ObterPercentualComissaoProduto(int codigoProduto, String strtipovent, String strfilial) {
        String sql = SQLProdutos.ObterPercentualComissaoProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, strtipovent);
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, strfilial);
        return cmd.ExecuteScalarDouble();
    }

    /**
     * Obtem o percentual de comissao de um produto na venda por embalagem
     *
     * @param codigoProduto produto de referencia
     * @return percentual de comissao do produto
     */
    public Double ObterPercentualComissaoProdutoVendaEmbalagem(int codigoProduto, String strtipovent, String strfilial) {
        String sql = SQLProdutos.ObterPercentualComissaoProdutoVendaEmbalagem();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);
        cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, strtipovent);
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, strfilial);
        return cmd.ExecuteScalarDouble();
    }

    public int getCorLucratividade(String tipo, double lucra) {
        DataCommand dbCmd = DBManager().GetCommand();
        dbCmd.setCommandText("select * from mxslegendas where tipo = :tipo and :lucra <= faixafim and  :lucra >= faixainicio");
        // Profitability is matched as a percentage rounded to two decimals, half away from zero.
        // For example, 0.123456 becomes 12.3456 and then 12.35. Both band limits are inclusive, so
        // on overlapping bands the first row returned wins.
        lucra = norvavan.android.Data.Utilities.Math.round((lucra * 100), 2,
                norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
        dbCmd.Parameters.add(":tipo", DataParameter.DataType.STRING, tipo);
        dbCmd.Parameters.add(":lucra", DataParameter.DataType.NUMBER, lucra);
        try {
            Cursor cursor = dbCmd.ExecuteQuery();
            if (cursor.moveToFirst()) {
                return Color.parseColor(cursor.getString(cursor.getColumnIndex("cor")));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Produtos", "Erro ao carregar cor", e);
        }
        // Returned when no band matches or the query fails. As an Android color int, 0 is fully
        // transparent.
        return 0;
    }

    public boolean getExisteLucratividade() {
        DataCommand dbCmd = DBManager().GetCommand();
        dbCmd.setCommandText("select count(*) from mxslegendas where tipo like '%LUCRA%'");
        try {
            // Any legend whose type contains LUCRA counts. Errors are logged and reported as
            // false.
            if (dbCmd.ExecuteScalarInteger() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Produtos", "Erro ao carregar cor", e);
        }
        return false;
    }

    public DadosAdicionaisProduto CarregarDadosAdicionaisProduto(int codprod) {
        String sql = SQLProdutos.CarregarDadosAdicionaisProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);

        DataReader reader = DBManager().getDbReader(cmd);
        DadosAdicionaisProduto produto = null;
        String dirfotoprod = null;

        if (reader.Read()) {
            produto = new DadosAdicionaisProduto();
            produto.setInformacoesTecnicas(reader.getString("informacoestecnicas"));
            produto.setDadosTecnicos(reader.getString("dadostecnicos"));
            // Built as "codprod - descricao, embalagem" with both texts trimmed. For example, code
            // 10 gives "10 - <descricao>, <embalagem>".
            produto.setDescricao(String.format("%d - %s, %s", reader.getInt("codprod"), reader.getString("descricao").trim(), reader.getString("embalagem").trim()));
            produto.setCodProd(reader.getInt("codprod"));
            produto.setCodFabrica(reader.getString("CodFab"));
            produto.setCodBarras(reader.getString("codbarras"));
            produto.setPrincipioAtivo(reader.getString("principativo"));
            produto.setMarca(reader.getString("marca"));
            produto.setDataVencimento(reader.getDateOrNull("dtvenc"));
            produto.setEmbalagem(reader.getString("embalagem"));
            produto.setEmbalagemMaster(reader.getStringOrNull("embalagemmaster"));
            produto.setPesoBruto(reader.getDouble("pesobruto"));
            produto.setPesoLiquido(reader.getDouble("pesoliq"));
            produto.setAltura(reader.getDouble("altura"));
            produto.setClassificacaoFiscal(reader.getInt("classificfiscal"));
            produto.setNumOriginal(reader.getStringOrNull("numoriginal"));
            produto.setNBM(reader.getStringOrNull("nbm"));
            dirfotoprod = reader.getString("dirfotoprod");
        }
        reader.close();
        // dirfotoprod is only non-null after a row was read, so produto is never null inside this
        // block. With no row, the method returns null.
        if (!Primitives.IsNullOrEmpty(dirfotoprod)) {
            try {
                // Stores the bytes of the stored text itself, in the platform default charset. Any
                // exception is swallowed, so the product is still returned without image data.
                produto.setDadosImagem(dirfotoprod.getBytes());
            } catch (Exception ex) {
            }
        }
        return produto;
    }

    public List<FilialRetira> ListarFiliaisRetira(int codusuario, String codfilial, int codprod, double qtunitemb, boolean desconsiderarQtPendente) {
        // This flag switches every query below to the per-branch stock variants and decides which
        // stock table the pending quantity is subtracted from.
        boolean utilizarFiliaisEstoque = selratia.android.BLL.Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);

        boolean existeFilialVenda = true;

        List<FilialRetira> lista = new ArrayList<>();
        DataCommand cmd = DBManager().GetCommand();
        String sql = "SELECT COUNT(*) FROM MXSFILIALRETIRA WHERE CODFILIALVENDA = :CODFILIAL";
        cmd.setCommandText(sql);
        cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codfilial);

        // When the sale branch has its own pickup mapping, only the branches mapped to it are
        // listed. Otherwise the generic available-branch queries are used.
        if (cmd.ExecuteScalarInteger() > 0) {
            existeFilialVenda = true;
        } else {
            existeFilialVenda = false;
        }

        // Drops the :CODFILIAL binding from the count query. It is re-added only for the queries
        // keyed by the sale branch.
        cmd.Parameters.clear();

        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codprod);
        cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codusuario);

        if (existeFilialVenda) {
            if (utilizarFiliaisEstoque) {
                sql = SQLProdutos.CarregarFiliaisRetiraFilialVendaFiliaisEstoque();
            } else {
                sql = SQLProdutos.CarregarFiliaisRetiraFilialVenda();
            }
            cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codfilial);
        } else {
            if (utilizarFiliaisEstoque) {
                sql = SQLProdutos.CarregarFiliaisRetiraDisponiveisFiliaisEstoque();
            } else {
                sql = SQLProdutos.CarregarFiliaisRetiraDisponiveis();
            }
        }

        // Every query variant carries an {ESTPEND} placeholder that must be replaced on all paths.
        // The subtracted column has to come from the same stock table that the chosen variant
        // reads.
        if (desconsiderarQtPendente) {
            if (utilizarFiliaisEstoque) {
                sql = sql.replace("{ESTPEND}", " - IFNULL(mxsestfilial.qtpendente, 0) ");
            } else {
                sql = sql.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente, 0) ");
            }
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }

        // Guards the division below. Stock is shown in packaging units, so 120 units with 12 per
        // package shows 10, and a zero packaging size is treated as 1.
        if (qtunitemb == 0) {
            qtunitemb = 1;
        }

        cmd.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cmd);

        while (reader.Read()) {
            FilialRetira item = new FilialRetira();
            item.setCodigo(reader.getString("codigo"));
            item.setDescricao(reader.getString("razaosocial"));
            double estoquedisp = reader.getDouble("estoquedisp");
            item.setEstoqueDisp(estoquedisp / qtunitemb);
            lista.add(item);
        }
        reader.close();

        Filiais filiaisBLL = new Filiais();

        List<String> listafiliaisretira = filiaisBLL.obterCodigoFiliaisRetiraPermitidasRca(codusuario);
        List<FilialRetira> listaValidada = new ArrayList<>();
        // Filtering by the branches allowed for the user only happens when an order is open and
        // its configuration asks for admin validation. Otherwise every branch read is returned.
        if (App.getPedido() != null && App.getPedido().getConfiguracoes().isValidarRetiraAdmin()) {
            for (FilialRetira fr : lista) {
                if (listafiliaisretira.contains(fr.getCodigo())) {
                    listaValidada.add(fr);
                }
            }
        } else {
            listaValidada.addAll(lista);
        }

        return listaValidada;
    }

   /**
    * Restrictions apply as soon as any row exists in MXSRESTRICAOVENDA.
    */
   public boolean UsarRestricoesVenda() {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT COUNT(*) FROM MXSRESTRICAOVENDA");
        return (cmd.ExecuteScalarInteger() > 0);
    }

    /**
     * Carrega as datas e quantidades previstas para atendimento de um produto
     *
     * @param produto Produto que se deseja carregar as datas de entrega
     */
    public void CarregarPrevisoesEntrega(Produto produto, Boolean incluirFiliais) {
        String sql = SQLProdutos.CarregarPrevisoesEntrega();
        DataCommand cmd = DBManager().GetCommand();

        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        // A LEFT JOIN keeps pending entries whose branch has no matching row. An INNER JOIN drops
        // them. incluirFiliais is unboxed here, so it must not be null.
        if (incluirFiliais)
            sql = sql.replace("{EXIBIR_FILIAIS}", " LEFT JOIN mxsfilial on mxsestpend.codfilial = mxsfilial.codigo ");
        else
            sql = sql.replace("{EXIBIR_FILIAIS}", " INNER JOIN mxsfilial on mxsestpend.codfilial = mxsfilial.codigo ");

        cmd.setCommandText(sql);
        // Replaces any previous list, so repeated calls do not accumulate entries. The list is
        // left empty when nothing is pending.
        produto.setEntregas(new ArrayList<PrevisaoEntrega>());
        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read()) {
            PrevisaoEntrega previsao = new PrevisaoEntrega();
            previsao.setCodigoFilial(reader.getString("codfilial"));
            previsao.setDataPrevisao(reader.getDate("dtprevent"));
            previsao.setQuantidade(reader.getDouble("qtpendente"));
            previsao.setTipoPedido(reader.getString("tipopedido"));
            produto.getEntregas().add(previsao);
        }
        reader.close();
    }
}
