package selratia.android.DAL;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.sql.SQLProdutos;

/**
 * Data access for products: order quotas, pre-order and stock-collection lists, sale restrictions,
 * load-failure reasons, future-delivery items and packagings.
 */
public class Produtos extends DataAccessLayerBase {

    /**
     * Sums the quota quantity already used for a product by a representative. Returns 0 when no
     * row matches, because of ifnull around SUM.
     */
    public double obterQuantidadeProdutoCotaVendida(long codigoProduto, long codigoCliente, int codigoRepresentante, Pedido pedido) {

        DataCommand dataCommand = DBManager().GetCommand();

        // First branch: local quota rows of other orders. Second branch: history orders not in
        // position 'C'. Both only count while today falls inside the mxsprodusur period for this
        // user and product.
        String sText = "SELECT ifnull (SUM (qtde), 0) FROM (\n" +
                " SELECT cota.qtde FROM mxsqtdeprodcota cota \n" +
                " left join mxshistoricopedc pc on pc.numpedrca = cota.numped \n" +
                " inner join mxspedido mp on mp.numped = cota.numped  \n" +
                " inner join mxsprodusur pu on pu.codusur = :codusur and pu.codprod = :codprod and date('now') BETWEEN date(pu.datainicio) and date(pu.datafim)\n" +
                " where  cota.codprod = :codprod [[[codclicota]]] and cota.numped <> :numped and pc.numped is null and pc.data between pu.datainicio and pu.datafim \n" +
                " UNION ALL\n" +
                " select pi.qt as qtde from mxshistoricopedc pc \n" +
                " inner join mxshistoricopedi pi on pc.numped = pi.numped \n" +
                " inner join mxsprodusur pu on pc.codusur = pu.codusur and pi.codprod = pu.codprod and date('now') BETWEEN date(pu.datainicio) and date(pu.datafim)  \n" +
                " where pc.codusur = :codusur and pi.codprod = :codprod [[[codclicota]]] and pc.data between pu.datainicio and pu.datafim and pc.posicao <> 'C')\n";

        // String.replace swaps every occurrence, so both branches get the same client filter. A
        // client code of 0 means no client filter, counting the quota across all clients.
        if (codigoCliente == 0) {
            sText = sText.replace("[[[codclicota]]]", "");
        } else {
            sText = sText.replace("[[[codclicota]]]", "and pc.codcli = :codcli");
            dataCommand.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codigoCliente);
        }

        dataCommand.Parameters.add(":CODCLIPED", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        dataCommand.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, pedido.getNumPedido());
        dataCommand.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codigoProduto);
        dataCommand.Parameters.add(":CODUSUR", DataParameter.DataType.NUMBER, codigoRepresentante);

        dataCommand.setCommandText(sText);

        return dataCommand.ExecuteScalarDouble();
    }

    /**
     * Deletes the quota rows of a single product within one order. Other products of the order
     * keep their rows.
     */
    public void removerProdutoQuantidadeCota(long numeroPedido, long codigoProduto) {
        DataCommand dataCommand = DBManager().GetCommand();

        dataCommand.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codigoProduto);
        dataCommand.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numeroPedido);
        dataCommand.setCommandText("DELETE FROM MXSQTDEPRODCOTA WHERE CODPROD=:CODPROD AND NUMPED=:NUMPED");
        dataCommand.ExecuteNonQuery();
    }

    /**
     * Deletes every quota row of the order, whatever the product.
     */
    public void removerProdutoQtdeCota(long numPedido) {
        DataCommand dataCommand = DBManager().GetCommand();

        dataCommand.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPedido);
        dataCommand.setCommandText("DELETE FROM MXSQTDEPRODCOTA WHERE NUMPED=:NUMPED");
        dataCommand.ExecuteNonQuery();
    }

    /**
     * Lists the pre-order products for the given branch, client, segment, region and supervisor.
     * Needs App.getPedido() to be set, since the branch setting and the representative are read
     * from it.
     */
    public List<Produto> listarProdutosPrePedido(String codigoFilial, int codigoCliente, int codigoRamo, int codigoRegiao, int codigoSupervisor) {

        List<Produto> listaProdutosPrePedido = new ArrayList<>();

        String strSql;
        boolean listarNaoVendaveisEstoque0 = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
        boolean aplicaPcUsurFornec = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_UTILIZAPCUSURFORNEC", false);
        // A false branch setting uses the default query; true uses the packaging variant.
        if (!listarNaoVendaveisEstoque0) {
            strSql = SQLProdutos.ListarProdutosPrePedido();
        } else {
            strSql = SQLProdutos.ListarProdutosPrePedidoEmbalagem();
        }
        // The {USURFORNCEC} placeholder must always be replaced, with either the supplier filter
        // or an empty string, so no braces reach the SQL.
        if (aplicaPcUsurFornec) {
            strSql = strSql.replace("{USURFORNCEC}", "AND (CASE WHEN MXSUSURFORNEC.codfornec IS NULL THEN 'N' ELSE 'S' END) = 'S'");
        } else {
            strSql = strSql.replace("{USURFORNCEC}", "");
        }

        DataCommand dtCmd = DBManager().GetCommand();
        dtCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codigoFilial);        //Filial do Pedido
        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codigoCliente);          //Cliente do Pedido
        dtCmd.Parameters.add(":codramoativ", DataParameter.DataType.NUMBER, codigoRamo);        //Ramo do Cliente
        dtCmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, codigoRegiao);        //Região do Pedido
        dtCmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, codigoSupervisor); //Supervisor do Representante
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getCodigo());  //Representante do Pedido
        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        while (dr.Read()) {
            Produto p = new Produto();
            // Every pre-order product starts checked.
            p.setCheckedPrePedido(true);
            p.setCodigoPrePedido(dr.getInt("codigo"));
            p.setCodigo(dr.getInt("codprod"));
            p.setCodigoBarras(dr.getLong("codauxiliar"));
            p.setDescricao(dr.getStringOrNull("descricao"));
            p.setQuantidade(dr.getDouble("quantidade"));
            p.setEmbalagem(dr.getStringOrNull("embalagem"));

            // Runs one extra supplier lookup for each row read.
            selratia.android.BLL.Fornecedores fornecedores = new selratia.android.BLL.Fornecedores();
            p.setFornecedor(fornecedores.ObterFornecedorDoProduto(p.getCodigo()));

            listaProdutosPrePedido.add(p);
        }

        return listaProdutosPrePedido;
    }

    /**
     * Lists the products for a stock collection of the given product code. Each one starts with
     * quantity 0 and unchecked.
     */
    public List<Produto> listarProdutosColetaEstoque(Produto prod) {

        List<Produto> listaProdutosPrePedido = new ArrayList<>();

        String strSql;

        // Without a current order, the default query is used instead of the packaging variant.
        if (App.getPedido() != null) {
            boolean listarNaoVendaveisEstoque0 = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
            if (!listarNaoVendaveisEstoque0) {
                strSql = SQLProdutos.ListarProdutosColetaEstoque(prod.getCodigo());
            } else {
                strSql = SQLProdutos.ListarProdutosColetaEstoqueEmbalagem(prod.getCodigo());
            }
        } else {
            strSql = SQLProdutos.ListarProdutosColetaEstoque(prod.getCodigo());
        }

        DataCommand dtCmd = DBManager().GetCommand();
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getRepresentante().getCodigo());  //Representante do Pedido
        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigo()); //Cliente do Pedido
        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        while (dr.Read()) {
            Produto p = new Produto();
            p.setCodigoColetaEstoque(dr.getInt("codcli"));
            p.setCodigo(dr.getInt("codprod"));
            p.setDescricao(dr.getStringOrNull("descricao"));
            p.setQuantidade(0);
            p.setEmbalagem(dr.getStringOrNull("embalagem"));

            selratia.android.BLL.Fornecedores fornecedores = new selratia.android.BLL.Fornecedores();
            p.setFornecedor(fornecedores.ObterFornecedorDoProduto(p.getCodigo()));
            p.setCheckedPrePedido(false);

            listaProdutosPrePedido.add(p);
        }

        return listaProdutosPrePedido;
    }

    /**
     * True when at least one pre-order matches the order's branch, client, segment, region and
     * supervisor.
     */
    public boolean verificarExistenciaPrePedidoValido(Pedido pedido) {


        String strSql = SQLProdutos.VerificarExistenciaPrePedidoValido();
        DataCommand dtCmd = DBManager().GetCommand();

        dtCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());       //Filial do Pedido
        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());         //Cliente do Pedido
        dtCmd.Parameters.add(":codramoativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());       //Ramo do Cliente
        dtCmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());       //Região do Pedido
        dtCmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo()); //Supervisor do Representante
        // With supplier access on, products are limited to suppliers listed under entity code 2.
        // If no entity-2 rows exist at all, every supplier passes. Both placeholders are replaced
        // in either case.
        boolean acessoTotalFornecedores = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_ACESSO_FORNECEDORES", false);
        strSql = acessoTotalFornecedores ? strSql.replace("{INNERS_JOIN_FORNEC}", "INNER join MXSFORNEC fornec on fornec.codfornec = p.codfornec ")
                .replace("{WHERE_FORNEC}", "and ((p.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CHAVEENTIDADE = fornec.codfornec AND codentidade = 2) OR (SELECT count(1) FROM MXSACESSOENTIDADES WHERE codentidade = 2) = 0))")
                : strSql.replace("{INNERS_JOIN_FORNEC}", "")
                .replace("{WHERE_FORNEC}", "");
        dtCmd.setCommandText(strSql);

        // Any count above zero means a valid pre-order exists.
        int qtde = dtCmd.ExecuteScalarInteger();

        return qtde > 0;
    }

    /**
     * Returns the first matching sale restriction, or null when none applies.
     */
    public PoliticasComerciaisProduto obterRestricaoVendaProduto(int codProd, long codAux, Pedido pedido, boolean validarCodProd, double valorMinimoVenda, boolean validarItensJaIncluidos) {

        PoliticasComerciaisProduto prodRestricao = null;

        String strSql = SQLProdutos.ObterRestricaoVenda();
        DataCommand dtCmd = DBManager().GetCommand();

        dtCmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        dtCmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
        dtCmd.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER, codAux);
        dtCmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, pedido.getNumRegiao());
        dtCmd.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
        dtCmd.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        dtCmd.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo());
        dtCmd.Parameters.add(":tipofj", DataParameter.DataType.STRING, pedido.getCliente().getConfiguracoes().getTipoFJ());
        dtCmd.Parameters.add(":ORIGEMPED", DataParameter.DataType.STRING, pedido.getOrigemPedido());
        dtCmd.Parameters.add(":fretedespacho", DataParameter.DataType.STRING, pedido.getFreteDespacho());
        dtCmd.Parameters.add(":CONDVENDA", DataParameter.DataType.NUMBER, pedido.getTipoVenda().getCodigo());
        dtCmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        dtCmd.Parameters.add(":CODPLPAG", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
        dtCmd.Parameters.add(":CODCOB", DataParameter.DataType.STRING, pedido.getCobranca().getCodigo());
        // The sale-value check flag is sent as "S" or "N".
        dtCmd.Parameters.add(":VALIDARVALORVENDA", DataParameter.DataType.STRING, validarCodProd ? "S" : "N");
        dtCmd.Parameters.add(":valorminimovenda", DataParameter.DataType.NUMBER, valorMinimoVenda);
        // True matches only restrictions that have a product code. False matches only those
        // without one.
        strSql = validarItensJaIncluidos ? strSql.replace("{VALIDARCODPROD}", " AND r.codprod is not null ") : strSql.replace("{VALIDARCODPROD}", " AND r.codprod is null ");
        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        // Only the first row is read. Any further matches are ignored.
        if (dr.Read()) {
            prodRestricao = new PoliticasComerciaisProduto();
            prodRestricao.setCodigoRestricaoVenda(dr.getInt("codrestricao"));
            prodRestricao.setMotivoRestricaoVenda(dr.getStringOrNull("motivo"));
        }

        return prodRestricao;
    }

    /**
     * Returns the text explaining why a product cannot be loaded into the order. Returns null when
     * the query yields no row.
     */
    public String obterMotivoNaoCarregamentoProduto(Produto prod, Pedido ped) {
        String strSql = SQLProdutos.ObterMotivoNaoCarregamentoProduto();
        String usaListarProdutosPorEmbalagens = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N");
        // Only the exact value "S" selects the packaging query. Any other value keeps the default.
        if (usaListarProdutosPorEmbalagens.equals("S")) {
            strSql = SQLProdutos.ObterMotivoNaoCarregamentoProdutoEmbalagem();
        }

        DataCommand dtCmd = DBManager().GetCommand();

        // Checked before any parameter is bound, because the supplier code is needed as :fornec.
        if (prod.getFornecedor() == null) {
            return "Não foi possivel carregar o fornecedor desse produto, Favor verificar cadastro!";
        }

        dtCmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, prod.getCodigo());
        dtCmd.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, ped.getNumRegiao());
        dtCmd.Parameters.add(":qtd", DataParameter.DataType.NUMBER, prod.getQuantidade());
        dtCmd.Parameters.add(":fornec", DataParameter.DataType.NUMBER, prod.getFornecedor().getCodigo());
        dtCmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());

        // Fills {USA505} for the four combinations of multi-selection and per-user supplier
        // restriction. The restriction adds "or codfornec in (mxsusurfornec)". Multi-selection
        // contributes the ">= 0" comparison.
        if (ped.isMultSelecao() && ped.getConfiguracoes().isRestringirFornecedoresPorUsuario()) {
            strSql = strSql.replace("{USA505}", " >= 0 or codfornec in(select codfornec from mxsusurfornec)");
        } else if (ped.isMultSelecao()) {
            strSql = strSql.replace("{USA505}", " >= 0");
        } else if (ped.getConfiguracoes().isRestringirFornecedoresPorUsuario()) {
            strSql = strSql.replace("{USA505}", "or codfornec in(select codfornec from mxsusurfornec)");
        } else {
            strSql = strSql.replace("{USA505}", " >= 0 ");
        }

        // Appends a union row holding "ZZZZZZ" when the representative has access to the product's
        // department and section, or the no-access message otherwise.
        if (ped.getConfiguracoes().getUtilizaRestricaoDeptoSecao()) {
            StringBuilder restricaoSql = new StringBuilder();

            restricaoSql.append(" UNION \n");
            restricaoSql.append("select \n");
            restricaoSql.append("case when count(1) > 0  then \"ZZZZZZ\" \n");
            restricaoSql.append("else \"rca não possui acesso ao departamento e secão desse produto.\"  end valor\n");
            restricaoSql.append("from mxsprodut\n");
            restricaoSql.append("where mxsprodut.codprod =  :codprod\n");
            restricaoSql.append("and exists (select 'x' from mxsusurdepsec where codsec = mxsprodut.codsec and codepto = mxsprodut.codepto and codusur = :codusur ) \n");

            strSql = strSql.replace("{RESTRICAO_USUR_DEP_SEC}", restricaoSql.toString());
        } else {
            strSql = strSql.replace("{RESTRICAO_USUR_DEP_SEC}", "");
        }

        dtCmd.setCommandText(strSql);

        DataReader dr = DBManager().getDbReader(dtCmd);

        String descricao = null;

        // Only the first column of the first row is returned, so row order decides which message
        // wins.
        if (dr.Read()) {
            descricao = dr.getString(0);
        }

        dr.close();

        return descricao;

    }

    /**
     * Lists the items of an order for future delivery. Quantity comes from "disponivel" and the
     * Tv7 quantity from "qt".
     */
    public ArrayList<Produto> listarProdutosEntregaFutura(long numPed) {
        ArrayList<Produto> itens = new ArrayList<>();

        String sql = SQLProdutos.ListarProdutosEntregaFutura();


        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":numped", DataParameter.DataType.STRING, numPed);
        command.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(command);

        while (dr.Read()) {
            Produto prod = new Produto();
            prod.setCodigo(dr.getInt("codprod"));
            prod.setCodigoBarras(dr.getLong("codauxiliar"));
            prod.setDescricao(dr.getStringOrNull("descricao"));
            prod.setQuantidade(dr.getDouble("disponivel"));
            prod.setQuantidadeTv7(dr.getDouble("qt"));
            itens.add(prod);
        }

        return itens;
    }

    /**
     * Lists every packaging of the product for the given branches.
     */
    public List<EmbalagemProduto> ListarTodasEmbalagensDoProduto(Produto produto, String codigoFilial) {
        List<EmbalagemProduto> embalagensPortal = new ArrayList<>();

        // The branch text is pasted into :filiais as literal SQL, not bound. It is wrapped in
        // single quotes when missing: 1 becomes '1', while '1','2' stays as it is. A null branch
        // throws here.
        if (!codigoFilial.startsWith("'")) {
            codigoFilial = "'" + codigoFilial;
        }


        if (!codigoFilial.endsWith("'")) {
            codigoFilial = codigoFilial + "'";
        }


        String sql = SQLProdutos.ListarTodasEmbalagensDoProduto().replace(":filiais", codigoFilial);
        DataCommand dtCmd = DBManager().GetCommand();
        dtCmd.setCommandText(sql);
        dtCmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        DataReader myReader = DBManager().getDbReader(dtCmd);

        while (myReader.Read()) {
            EmbalagemProduto item = new EmbalagemProduto();

            item.setCodBarras(myReader.getLong("CODAUXILIAR"));
            item.setEmbalagem(myReader.getString("EMBALAGEM"));
            // A QTUNIT of 0 gives a factor of 1, keeping factor-based math from collapsing to
            // zero. The same applies to FATORPRECO.
            item.setFator(myReader.getDouble("QTUNIT") == 0 ? 1 : myReader.getDouble("QTUNIT"));
            item.setFatorPreco(myReader.getDouble("FATORPRECO") == 0 ? 1 : myReader.getDouble("FATORPRECO"));
            // Keeps the raw QTUNIT. With 0 stored, the factor is 1 but qtUnit stays 0; with 12,
            // both are 12.
            item.setQtUnit(myReader.getDouble("QTUNIT"));
            item.setPrecoTabela(myReader.getDoubleOrNull("PTABELA"));
            item.setPrecoVenda(myReader.getDoubleOrNull("PVENDA"));
            item.setPrecoOferta(myReader.getDoubleOrNull("POFERTA"));
            item.setPrecoTabelaAtac(myReader.getDoubleOrNull("PTABELAATAC"));
            item.setPrecoVendaAtac(myReader.getDoubleOrNull("PVENDAATAC"));
            item.setPrecoOfertaAtac(myReader.getDoubleOrNull("POFERTAATAC"));
            item.setQtMaximaVenda(myReader.getDoubleOrNull("QTMAXVENDA"));
            item.setQtMinimaAtacado(myReader.getDoubleOrNull("QTMINIMAATACADO"));
            // Only "S" counts as true. These columns must not be null, or equals is called on
            // null.
            item.setPermiteMultiplicacao(myReader.getString("PERMITEMULTIPLICACAO").equals("S"));
            item.setPermiteVendaAtacado(myReader.getString("PERMITEVENDAATACADO").equals("S"));
            item.setTipoEmbalagem(myReader.getString("TIPOEMBALAGEM"));
            item.setDataOfertaInicio(myReader.getDateOrNull("DTOFERTAINI"));
            item.setDataOfertaFim(myReader.getDateOrNull("DTOFERTAFIM"));
            item.setDataOfertaAtacadoInicio(myReader.getDateOrNull("DTOFERTAATACINI"));
            item.setDataOfertaAtacadoFim(myReader.getDateOrNull("DTOFERTAATACFIM"));
            item.setDataInativo(myReader.getDateOrNull("DTINATIVO"));
            item.setUnidade(myReader.getString("UNIDADE"));

            embalagensPortal.add(item);
        }

        myReader.close();

        return embalagensPortal;
    }

}
