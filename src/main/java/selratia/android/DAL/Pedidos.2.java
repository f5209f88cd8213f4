package selratia.android.DAL;
import java.io.IOException;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLPedidos;

/**
 * Data access for orders and their items, read from MXSPEDIDO, MXSITEMPEDIDO and MXSHISTORICOPEDC.
 */
public class Pedidos extends DataAccessLayerBase {
    public static String TAG = "DAL.Pedidos";

    /**
     * Lists the order's items with their prices, taxes, flags and available stock. The stock
     * expression depends on configuration and is spliced into the {ESTOQUEDISP} placeholder. A
     * codigoProduct of 0 or less, or a blank description, adds no filter.
     */
    public ArrayList<ProdutoBase> obterListaProdutoBasePedido(
        Pedido pedido, long numPed, String codigoFilialUsuario, int codigoProduct, String descricaoProduct) {

        ArrayList<ProdutoBase> lista = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();

        // Verifica a configuração do parâmetro TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO
        String sql;
        boolean totalizaEstoqueListagemProduto = "S".equals(
                selratia.android.BLL.Configuracoes.ObterConfiguracaoString(
                        OrigemConfiguracoes.SelraTia,
                        "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", "N"));

        if (totalizaEstoqueListagemProduto) {
            sql = SQLPedidos.ListarProdutosBasePedidoFilialretira();
        } else {
            sql = SQLPedidos.ListarProdutosBasePedido();
        }

        final String codFilialRetiraPadraoUsuario = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
        command.Parameters.add(":codfilialretira", DataParameter.DataType.STRING, codFilialRetiraPadraoUsuario);
        command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        // monta o substitute da coluna estoque disponivel
        String estoqueMxsest = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest where  mxsest.codprod = p.codprod {REPLACE}) ";
        String substituteEstoqueDisponivel;
        // indica se a expressão de estoque usa a tabela mxsest (true) ou o alias est (false)
        boolean debugUtilizaFilial;

        if (App.getFiltroProdutos() != null
            && (App.getFiltroProdutos().isTotalizaEstoqueListagemProduto()
            || (App.configuracoesPedido != null
                && App.getConfiguracoesPedido().isTotalizaEstoqueListagemProduto()))) {

            boolean isUtilizaFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro(
                    "VALIDA_ESTOQUE_FILIAL_ESTOQUE",
                    String.valueOf(App.getUsuario().getId()), false, true);
            if (isUtilizaFilialEstoque) {
                substituteEstoqueDisponivel = estoqueMxsest
                        .replace("{REPLACE}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                substituteEstoqueDisponivel = estoqueMxsest
                        .replace("{REPLACE}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            debugUtilizaFilial = true;
        } else if (!"0".equals(codFilialRetiraPadraoUsuario)) {
            // monta o filtro utilizando as filiais acessiveis
            String suffix = SQLFiliais.ObterFiliaisPermitidas();
            String substitute;

            if (pedido.getFilial().isUtilizaEstoqueDepositoFechado()) {
                if (App.getConfiguracoesPedido().isListarEstoqueProdFilialRetira())
                    suffix = SQLFiliais.ObterFiliaisPermitidasEstoque();
                // If the pick-up branch is not among the permitted ones, the first subquery yields
                // null and ifnull falls back to the second query.
                substitute = " AND mxsest.codfilial in (ifnull((" + suffix.toLowerCase() + " AND codfilial = :codfilialretira), (" + suffix.toLowerCase() + ")))";
            } else {
                substitute = " AND mxsest.codfilial in (ifnull((" + suffix.toLowerCase() + " AND codfilial = :codfilial), (" + suffix.toLowerCase() + ")))";
            }
            substituteEstoqueDisponivel = estoqueMxsest.replace("{REPLACE}", substitute);

            debugUtilizaFilial = true;
        } else {
            // monta a sql para filiais de retira
            if (pedido != null && pedido.getFilial().isUtilizaEstoqueDepositoFechado()) {

                boolean isUtilizaFilialRetiraFilialEstoque =
                        selratia.android.BLL.Configuracoes.obterParametro(
                                "UTILIZAFILIALRETIRAFILIALESTOQUE",
                                String.valueOf(App.getUsuario().getId()), false, true);
                Produtos produtos = new Produtos();
                String substitute;
                // A pick-up branch already chosen on the current order overrides every
                // configuration-based rule below.
                if (App.getPedido() != null && !App.getPedido().getFilialRetiraSelecionada().isEmpty()) {
                    substitute = " AND mxsest.codfilial in ('" + App.getPedido().getFilialRetiraSelecionada() + "')";
                } else {
                    if (App.getConfiguracoesPedido().isListarEstoqueProdFilialRetira()) {
                        if (produtos.verificafilialretira(codigoFilialUsuario, isUtilizaFilialRetiraFilialEstoque)) {

                            if (!isUtilizaFilialRetiraFilialEstoque) {
                                // p.codfilialretira wins when set. Otherwise the pick-up branch
                                // mapped from :codfilial is used, limited to those listed in
                                // MXSACESSODADOS for coddados 12, because
                                // UTILIZAFILIALRETIRAFILIALESTOQUE is off.
                                substitute = " AND mxsest.codfilial = ifnull(p.codfilialretira,(select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12) ))";
                            } else {
                                substitute = " AND mxsest.codfilial = ifnull(p.codfilialretira,(select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial))";
                            }
                        } else {
                            substitute = " AND mxsest.codfilial in (ifnull(p.codfilialretira, :codfilial))";
                        }
                    } else if (produtos.verificafilialretira(codigoFilialUsuario, isUtilizaFilialRetiraFilialEstoque) && (App.getFiltroProdutos() != null && !App.getFiltroProdutos().isPesquisaMenuProdutos())) {
                        if (!isUtilizaFilialRetiraFilialEstoque) {
                            substitute = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12) )";
                        } else {
                            substitute = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial)";
                        }
                    } else {
                        substitute = " AND mxsest.codfilial in (:codfilial)";
                    }
                }
                substituteEstoqueDisponivel = estoqueMxsest.replace("{REPLACE}", substitute);
                debugUtilizaFilial = true;
                // Dispose is only reached on this branch, where the Produtos instance was created.
                produtos.Dispose();
            } else {
                // No closed-warehouse rule applies, so the row already joined as est is used
                // directly, still clamped at zero.
                substituteEstoqueDisponivel = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
                debugUtilizaFilial = false;
            }

        }

        // This placeholder is always cleared, on every path, so the expression never reaches the
        // SQL with braces in it.
        substituteEstoqueDisponivel = substituteEstoqueDisponivel.replace("{BLOQUEIA_VENDA_EST_LOJA}", "");


        // Em pedido já enviado e em edição, a quantidade do item é somada ao estoque disponível
        boolean substituteIsnull =
                App.getPedido() != null &&
                        App.getPedido().getCliente() != null &&
                        identificarPedidoEnviado(numPed) &&
                        App.getPedido().isEdicaoPedido() &&
                        App.getConfiguracoesPedido() != null &&
                        App.getConfiguracoesPedido().isNaoRevalidarEstoquePedidoEnviado();


        if (App.getFiltroProdutos() != null && App.getFiltroProdutos().isConsideraEstoquePendente()) {
            substituteEstoqueDisponivel = debugUtilizaFilial ?
                    substituteEstoqueDisponivel.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ") :
                    substituteEstoqueDisponivel.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ");
        } else {
            substituteEstoqueDisponivel = substituteEstoqueDisponivel.replace("{ESTPEND}", "");
        }

        // When editing an already-sent order, the item's own quantity is added back, so stock it
        // already holds is not counted as unavailable. For example, 5 free plus 3 on the item
        // shows 8.
        if (substituteIsnull) {
            sql = sql.replace("{ESTOQUEDISP}", substituteEstoqueDisponivel + " + i.quantidade as estoquedisp ");
        } else {
            sql = sql.replace("{ESTOQUEDISP}", substituteEstoqueDisponivel + " as estoquedisp ");
        }

        String filtro = "";

        if (codigoProduct > 0) {
            filtro = " AND p.codprod = " + codigoProduct + " ";
        }

        if (descricaoProduct != null && !descricaoProduct.trim().isEmpty()) {
            // The match is a case-insensitive "contains". Single quotes are doubled so the literal
            // stays closed.
            filtro += " AND UPPER(p.descricao) LIKE '%" + descricaoProduct.toUpperCase().replace("'", "''") + "%' ";
        }

        sql = sql.replace("{FILTRO}", filtro);

        command.setCommandText(sql);
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codigoFilialUsuario);

        DataReader dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            ProdutoBase item = new ProdutoBase();
            item.setCodigo(dataReader.getInt("codigo"));
            item.setCodigoKit(dataReader.getInt("codigokit"));
            item.setDescricao(dataReader.getString("descricao"));
            item.setCodigoBarras(dataReader.getLong("codigobarras"));
            item.setEmbalagem(dataReader.getString("emb"));
            item.setFatorEmbalagem(dataReader.getDouble("fatorembalagem"));
            item.setSequencia(dataReader.getInt("sequencia"));
            item.setQuantidade(dataReader.getDouble("quantidade"));
            item.setPrecoVenda(dataReader.getDouble("precovenda"));
            item.setPrecoTabela(dataReader.getDouble("precotabela"));
            item.setPercDesconto(dataReader.getDouble("perdesc"));
            item.setEstoqueDisponivel(dataReader.getDouble("estoquedisp"));
            item.setEstoqueBloqueado(dataReader.getDouble("qtbloqueada"));
            item.setCodigoCampanhaDesconto(dataReader.getInt("campanhadesconto"));

            item.setPercDesconto(dataReader.getDouble("perdesc"));

            item.setReducaoSuframa(dataReader.getDouble("suframa"));
            item.setReducaoSuframaBase(dataReader.getDouble("suframabase"));
            item.setReducaoPis(dataReader.getDouble("pis"));
            item.setReducaoCofins(dataReader.getDouble("cofins"));

            item.setPbonific(dataReader.getDouble("pbonific"));
            // Any positive bonus percentage marks the item as bonused.
            item.setItemBonificado(dataReader.getDouble("pbonific") > 0);

            item.setPoliticaPrecoFixo(dataReader.getString("politicaprecofixo").equals("S"));
            item.setCustoFinanceiro(dataReader.getDouble("custofinanceiro"));
            item.setCodigoDescontoSimulador(dataReader.getLong("coddescontosimulador"));
            item.setCodigoMotivoGarantia(dataReader.getInt("cod_motivo_garantia"));

            item.setUtilizarPrecoVendaCalculoReducoes("S".equals(dataReader.getString("utilizaprecovendareducoes")));
            item.setCampanhaDescontoProgressivo("S".equals(dataReader.getString("campanhadescontoprogressivo")));

            item.setEscalonamento(dataReader.getInt("codescalonamento"));
            item.setTkpromocao(dataReader.getInt("tk_codpromocao"));
            item.setAplicadoDescontoEscalonado(dataReader.getString("aplicadodescescalonado").equals("S"));

            // getStringOrNull with "S".equals turns a null column into false.
            item.setCampanhaSQP("S".equals(dataReader.getStringOrNull("vendacampanhasqp")));

            item.setDescontoICMSInsencaoOriginal(dataReader.getDouble("descicmsisencao"));
            item.setReducaoICMSAtiva(dataReader.getString("aplicardescisencao").equals("S"));

            // This runs one extra query per listed item.
            item.setCategoria(obterCategoriaProdutoByCodigo(dataReader.getInt("codigo")));

            lista.add(item);
        }
        dataReader.close();
        return lista;
    }

    /**
     * Always returns an object, never null. When the product has no row or its category is missing
     * from MXSCATEGORIA (inner join), the fields keep their defaults.
     */
    public final CategoriaProduto obterCategoriaProdutoByCodigo(int codigoProduto) {
        DataCommand command = DBManager().GetCommand();

        String sql = "SELECT p.codcategoria, c.categoria FROM MXSPRODUT p inner join MXSCATEGORIA c on p.codcategoria = c.codcategoria" +
                " WHERE CODPROD = " + codigoProduto;

        command.setCommandText(sql);

        DataReader dataReader = DBManager().getDbReader(command);

        CategoriaProduto categoriaProduto = new CategoriaProduto();

        if (dataReader.Read()) {
            categoriaProduto.setCodigo(dataReader.getInt("codcategoria"));
            categoriaProduto.setNome(dataReader.getString("categoria"));
        }

        dataReader.close();

        return categoriaProduto;
    }

    /**
     * True when the current order's client has at least one non-cancelled (POSICAO <> 'C') history
     * row with this number. App.getPedido() and its client must be non-null.
     */
    public boolean identificarPedidoEnviado(long numPed) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT (*) FROM MXSHISTORICOPEDC WHERE POSICAO <> 'C' and codcli = ");
        sql.append(App.getPedido().getCliente().getCodigo());
        sql.append(" and \n");

        boolean usarIntegradoraPadrao = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "USAR_INTEGRADORA_PADRAO",
                false);

        // With the default integrator, the app's order number is stored in numpedrca instead of
        // numped.
        if (usarIntegradoraPadrao)
            sql.append(" numpedrca = ");
        else
            sql.append(" numped = ");

        sql.append(numPed);

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql.toString());

        return command.ExecuteScalarInteger() > 0;

    }

    /**
     * Reads the serialized product stored for an order item. Returns null when it cannot be
     * decoded, and the error is only logged.
     */
    public Produto obterProdutoPedido(long numeroPedido, ProdutoBase itemSelecionado, boolean usaChaveSingula) {
        DataCommand command = DBManager().GetCommand();

        boolean substituirItemPedido = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "SUBSTITUI_PRODUTO_EDICAO",
                false);

        Pedido pedido = App.getPedido();
        boolean usarChave;


        if (pedido != null && pedido.getConfiguracoes() != null) {

            // Precedence: either the triple key is on without truncation, or the item is the
            // "product without registration" code (0 when unset) and replacement on edit is off.
            // Either way, the simulator-discount items never use the key.
            usarChave = ((
                    pedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() &&
                            !pedido.getConfiguracoes().isTruncarItemPedido())
                    ||
                    (pedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null
                            ? pedido.getConfiguracoes().getCodigoProdutoSemCadastro().intValue() : 0) == itemSelecionado.getCodigo() &&
                            !substituirItemPedido) &&
                    !itemSelecionado.isUtilizandoDescontoSimulador();
            // A caller requesting the single key overrides the configuration above.
            if (usaChaveSingula) usarChave = false;

            // This runs after the usaChaveSingula override, so selling by packaging always forces
            // the sequence key, even when a single key was requested.
            if (pedido.getConfiguracoes().isUtilizaVendaPorEmbalagem()) usarChave = true;
        } else
            usarChave = false;

        StringBuilder sql = new StringBuilder();
        sql.append("select produto from MXSITEMPEDIDO where numped = :numped and codigo = :codigo");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":codigo", DataParameter.DataType.NUMBER, itemSelecionado.getCodigo());

        if (usarChave) {
            // The sequence filter applies only when quantities are not summed and the item has a
            // sequence other than 0. Otherwise the scalar read returns whichever row matches
            // first.
            if (pedido != null && !pedido.getConfiguracoes().isSomaqtvenda()) {
                if (itemSelecionado.getSequencia() != 0) {
                    sql.append("\n and sequencia = :sequencia");
                    command.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, itemSelecionado.getSequencia());
                }
            }
        }
        command.setCommandText(sql.toString());

        byte[] bytes = command.ExecuteScalarByteArray();

        Produto produto = null;
        try {
            produto = (Produto) JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Produto.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return produto;
    }

    public Produto obterProdutoPedidoUsaEmbalagem(long numeroPedido, Produto itemSelecionado) {
        DataCommand command = DBManager().GetCommand();
        StringBuilder sql = new StringBuilder();
        sql.append("select produto from MXSITEMPEDIDO where numped = :numped and codigo = :codigo and codigobarras = :codigobarras");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":codigo", DataParameter.DataType.NUMBER, itemSelecionado.getCodigo());
        // The barcode of the selected packaging takes priority over the product's own barcode, so
        // the right packaging row of the same product is chosen.
        command.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, (itemSelecionado.getEmbalagemSelecionada() != null ? itemSelecionado.getEmbalagemSelecionada().getCodBarras() : itemSelecionado.getCodigoBarras()));
        command.setCommandText(sql.toString());

        byte[] bytes = command.ExecuteScalarByteArray();

        Produto produto = null;
        try {
            produto = (Produto) JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Produto.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return produto;
    }

    /**
     * Returns only items whose supplier's main supplier is in the configured codfornecpeg list.
     */
    public Produto obterProdutoPedidoSKU(long numeroPedido, ProdutoBase itemSelecionado) {
        DataCommand command = DBManager().GetCommand();
        StringBuilder sql = new StringBuilder();

        String codfornecpeg = App.getConfiguracoesPedido().getCodfornecpeg();

        sql.append("select produto from MXSITEMPEDIDO \n");
        sql.append("inner join mxsprodut on mxsprodut.codprod = mxsitempedido.codigo \n");
        sql.append("inner join mxsfornec on MXSFORNEC.codfornec = mxsprodut.codfornec and codfornecprinc in ({codfornecpeg})\n");
        sql.append("where numped = :numped and codigo = :codigo ");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":codigo", DataParameter.DataType.NUMBER, itemSelecionado.getCodigo());

        String sqlCompleto = sql.toString();
        // codfornecpeg is inserted as text into the IN list, so it must be a non-null,
        // comma-separated list that is valid SQL.
        sqlCompleto = sqlCompleto.replace("{codfornecpeg}", codfornecpeg);

        // A sequence of 0 means the item has none, so the first matching row is taken.
        if (itemSelecionado.getSequencia() != 0) {
            sqlCompleto += "\n and sequencia = :sequencia ";
            command.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, itemSelecionado.getSequencia());
        }

        command.setCommandText(sqlCompleto);

        byte[] bytes = command.ExecuteScalarByteArray();

        Produto produto = null;
        try {
            produto = (Produto) JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Produto.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return produto;


    }

    /**
     * Rows that fail to decode are logged and skipped, so the list can be shorter than the order's
     * item count.
     */
    public ArrayList<Produto> obterListProdutoPedido(long numeroPedido) {


        ArrayList<Produto> lista = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select produto from MXSITEMPEDIDO where numped = :numped");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        DataReader dataReader = DBManager().getDbReader(command);

        while (dataReader.Read()) {
            byte[] produtoBytes = dataReader.getBlob(0);

            try {
                Produto item = (Produto) JSONSerializationManager.DeserializeAndUnGZipObject(produtoBytes, Produto.class);
                lista.add(item);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        dataReader.close();
        return lista;
    }

    /**
     * Writes the raw status code with no mapping.
     */
    public void atualizarStatus(long numeroPedido, int statusEnvio) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("UPDATE MXSPEDIDO SET STATUS = :STATUS WHERE NUMPED = :NUMPED");
        command.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, statusEnvio);
        command.ExecuteNonQuery();
    }

    /**
     * Stores both order numbers and the status and position codes taken from the enums. numpedcli
     * goes into :numped_erp.
     */
    public void atualizarStatus(long numped, long numpedcli, StatusEnvioEnum status, PosicaoPedidoEnum posicao) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.AtualizarStatus());

        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":numped_erp", DataParameter.DataType.NUMBER, numpedcli);
        command.Parameters.add(":status", DataParameter.DataType.NUMBER, status.getCodigo());
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicao.getCodigo());

        command.ExecuteNonQuery();
    }

}
