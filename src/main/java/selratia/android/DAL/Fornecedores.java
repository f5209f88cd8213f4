/*
 * Reads and updates supplier data in the local database for order entry and product search. Each
 * query method takes an SQL template from SQLFornecedores and fills its brace placeholders by
 * plain text replacement, using values from the order, the logged-in user and configuration flags.
 * It then binds any named parameters, walks a DataReader, maps each row to an entity and closes
 * the reader. Supplier lists for an order are narrowed by the filters built from a Search. The
 * other lists are narrowed by user access rules and by an optional per-representative supplier
 * table. Two write methods store or reset the per-supplier filter flag that ListarFornecedores
 * reads back.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.CabecalhoAgrupamentoFornecedor;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.Entity.produto.Search;
import selratia.android.sql.SQLFornecedores;

/**
 * Every method gets a fresh command from the DBManager inherited from DataAccessLayerBase. No
 * fields are declared, so calls share no state through this object.
 */
public class Fornecedores extends DataAccessLayerBase {

    /**
     * Lists the suppliers with products available to the order's client, after applying the
     * product-search filters held in search. The order must have these set: client with square,
     * activity branch and configuration; region; sales type; payment plan; billing; branch; and
     * representative with supervisor. Each is dereferenced while the template is filled. The
     * branch code must parse as an int. Each row yields a Fornecedor whose code and
     * principal-supplier code both come from CODFORNECPRINC, so results are keyed by principal
     * supplier.
     */
    public java.util.List<Fornecedor> listarFornecedoresDisponiveisCliente(Pedido pedido, Search search) {
        List<Fornecedor> fornecedores = new ArrayList<>();

        DataReader dbReader;
        DataCommand dbCommand = DBManager().GetCommand();

        // String.replace swaps every occurrence, so a placeholder that appears several times in
        // the template gets the same value each time. Each value goes in as its String.valueOf
        // text.
        String s = SQLFornecedores.listarFornecedoresDisponiveisCliente()
                .replace("{codcli}", String.valueOf(pedido.getCliente().getCodigo()))
                .replace("{codregiao}", String.valueOf(pedido.getRegiao().getCodigo()))
                .replace("{praca}", String.valueOf(pedido.getCliente().getPraca().getCodigo()))
                .replace("{codusur}", String.valueOf(App.getUsuario().getRcaId()))
                .replace("{codativ}", String.valueOf(pedido.getCliente().getRamoAtividade().getCodigo()))
                .replace("{tipofj}", String.valueOf(pedido.getCliente().getConfiguracoes().getTipoFJ()))
                .replace("{origemped}", String.valueOf(pedido.getOrigemPedido()))
                .replace("{fretedespacho}", String.valueOf(pedido.getFreteDespacho()))
                .replace("{pcondvenda}",String.valueOf(pedido.getTipoVenda().getCodigo()))
                .replace("{codplpag}",String.valueOf(pedido.getPlanoPagamento().getCodigo()))
                .replace("{codcob}",String.valueOf(pedido.getCobranca().getCodigo()))
                .replace("{codfilial}",String.valueOf(pedido.getFilial().getCodigo()))
                .replace("{codigoSupervisor}", String.valueOf(pedido.getRepresentante().getSupervisor().getCodigo()));

        // A product-code filter is added only for a positive code. A null or zero code empties the
        // placeholder, so the query ignores it.
        if (search.getCodigo() != null && search.getCodigo() > 0) {
            s = s.replace("{FILTRO_PESQUISA_CODIGO}",
                    "AND MXSPRODUT.CODPROD = " + search.getCodigo());
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODIGO}",
                    "");
        }

        // The text filter is built only for a non-null, non-empty description. Otherwise its
        // placeholder is emptied in the else branch below.
        if (!Primitives.IsNullOrEmpty(search.getDescricao())) {

            //tira os apostrofes da descrição antes de montar o filtro LIKE.
            search.setDescricao(search.getDescricao().replace("'", ""));

            String filtroNomeEcommerce = "";
            // VALIDA_NOMEECOMMERCE defaults to false. When it is on, an extra OR on NOMEECOMMERCE
            // is added, but only inside the plain description branch.
            Boolean validarNomeEcommerce = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "VALIDA_NOMEECOMMERCE", Boolean.FALSE);

            if (validarNomeEcommerce) {
                // The fragment is left unformatted on purpose. It is concatenated into the
                // description filter and formatted with the same two arguments at the
                // String.format call further down.
                filtroNomeEcommerce = new StringBuilder()
                        .append(" OR MXSPRODUT.NOMEECOMMERCE")
                        .append(" LIKE '%2$s%1$s%%'").toString();
            }

            // Only the first option whose PesquisaProdutos entry is enabled and whose mode bit is
            // set takes effect. Order: Descricao 0x2, Fornecedor 0x4, CodFornec 0x1000,
            // Departamento 0x8, Secao 0x10, CodBarras 0x20, PrincipioAtivo 0x40, Marca 0x80,
            // CodFabrica 0x200, InfTecnicas 0x100, NumeroOriginal 0x400, CodProdPrincipal 0x800,
            // DescricaoMarca 0x2000, then line bit 0x4000, which needs no configuration entry. For
            // DescricaoMarca, a null marca searches description or the brand table, any other
            // marca searches description or NOMEECOMMERCE. Every fragment uses '%2$s%1$s%%':
            // argument 1 is the text, argument 2 an optional leading wildcard.
            String filtroDescricao =
                    //Se tiver configurações personalizadas para a pesquisa.
                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Descricao) && (search.getModoPesquisa() & 0x2) == 0x2) ?
                            "(MXSPRODUT.DESCRICAO LIKE '%2$s%1$s%%'" + filtroNomeEcommerce + ")":
                            (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Fornecedor) && (search.getModoPesquisa() & 0x4) == 0x4) ?
                                    new StringBuilder()
                                            .append("MXSPRODUT.CODFORNEC IN (SELECT CODFORNECPRINC FROM MXSFORNEC WHERE FORNECEDOR ")
                                            .append(" LIKE '%2$s%1$s%%'")
                                            .append(" OR FANTASIA ")
                                            .append(" LIKE '%2$s%1$s%%'")
                                            .append(")").toString():
                                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodFornec) && (search.getModoPesquisa() & 0x1000) == 0x1000) ?
                                            new StringBuilder()
                                                    .append("MXSPRODUT.CODFORNEC")
                                                    .append(" LIKE '%2$s%1$s%%'").toString():
                                            (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Departamento) && (search.getModoPesquisa() & 0x8) == 0x8) ?
                                                    new StringBuilder()
                                                            .append("MXSPRODUT.CODEPTO IN (SELECT CODEPTO FROM MXSDEPTO WHERE DESCRICAO ")
                                                            .append(" LIKE '%2$s%1$s%%'")
                                                            .append(")").toString():
                                                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Secao) && (search.getModoPesquisa() & 0x10) == 0x10) ?
                                                            new StringBuilder()
                                                                    .append("MXSPRODUT.CODSEC IN (SELECT CODSEC FROM MXSSECAO WHERE DESCRICAO ")
                                                                    .append(" LIKE '%2$s%1$s%%'")
                                                                    .append(")").toString():
                                                            (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodBarras) && (search.getModoPesquisa() & 0x20) == 0x20) ?
                                                                    new StringBuilder()
                                                                            .append("(MXSPRODUT.CODAUXILIAR")
                                                                            .append(" LIKE '%2$s%1$s%%'")
                                                                            .append(" OR MXSPRODUT.CODAUXILIAR2")
                                                                            .append(" LIKE '%2$s%1$s%%'").append(")").toString():
                                                                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.PrincipioAtivo) && (search.getModoPesquisa() & 0x40) == 0x40) ?
                                                                            new StringBuilder()
                                                                                    .append("MXSPRODUT.CODPRINCIPATIVO IN (SELECT CODPRINCIPATIVO FROM MXSPRINCIPATIVO WHERE DESCRICAO ")
                                                                                    .append(" LIKE '%2$s%1$s%%'")
                                                                                    .append(")").toString():
                                                                            (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.Marca) && (search.getModoPesquisa() & 0x80) == 0x80) ?
                                                                                    new StringBuilder()
                                                                                            .append("MXSPRODUT.CODMARCA IN (SELECT CODMARCA FROM MXSMARCA WHERE MARCA ")
                                                                                            .append(" LIKE '%2$s%1$s%%'")
                                                                                            .append(")").toString():
                                                                                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodFabrica) && (search.getModoPesquisa() & 0x200) == 0x200) ?
                                                                                            new StringBuilder()
                                                                                                    .append("MXSPRODUT.CODFAB")
                                                                                                    .append(" LIKE '%2$s%1$s%%'").toString():
                                                                                            (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.InfTecnicas) && (search.getModoPesquisa() & 0x100) == 0x100) ?
                                                                                                    new StringBuilder()
                                                                                                            .append("(MXSPRODUT.DESCRICAO")
                                                                                                            .append(" LIKE '%2$s%1$s%%'")
                                                                                                            .append(" OR INFORMACOESTECNICAS")
                                                                                                            .append(" LIKE '%2$s%1$s%%'").append(")").toString():
                                                                                                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.NumeroOriginal) && (search.getModoPesquisa() & 0x400) == 0x400) ?
                                                                                                            new StringBuilder()
                                                                                                                    .append("MXSPRODUT.NUMORIGINAL")
                                                                                                                    .append(" LIKE '%2$s%1$s%%'").toString():
                                                                                                            (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.CodProdPrincipal) && (search.getModoPesquisa() & 0x800) == 0x800) ?
                                                                                                                    new StringBuilder()
                                                                                                                            .append("MXSPRODUT.CODPRODPRINC")
                                                                                                                            .append(" LIKE '%2$s%1$s%%'").toString():
                                                                                                                    //Filtro descrição marca:
                                                                                                                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.DescricaoMarca) && (search.getModoPesquisa() & 0x2000) == 0x2000) ?
                                                                                                                            (search.getMarca() == null)
                                                                                                                                    ? new StringBuilder()
                                                                                                                                    .append("(MXSPRODUT.DESCRICAO")
                                                                                                                                    .append(" LIKE '%2$s%1$s%%'")
                                                                                                                                    .append(" OR MXSPRODUT.CODMARCA IN (SELECT CODMARCA FROM MXSMARCA WHERE MARCA ")
                                                                                                                                    .append(" LIKE '%2$s%1$s%%'")
                                                                                                                                    .append("))").toString()
                                                                                                                                    : new StringBuilder()
                                                                                                                                    .append("(MXSPRODUT.DESCRICAO")
                                                                                                                                    .append(" LIKE '%2$s%1$s%%'")
                                                                                                                                    .append(" OR MXSPRODUT.NOMEECOMMERCE")
                                                                                                                                    .append(" LIKE '%2$s%1$s%%'").append(")").toString():
                                                                                                                            //Filtro por linha produto:
                                                                                                                            ((search.getModoPesquisa() & 0x4000) == 0x4000) ?
                                                                                                                                    new StringBuilder()
                                                                                                                                            .append("MXSPRODUT.CODLINHAPROD IN (SELECT CODLINHA FROM MXSLINHAPROD WHERE DESCRICAO ")
                                                                                                                                            .append(" LIKE '%2$s%1$s%%'")
                                                                                                                                            .append(")").toString():
                                                                                                                                    null;

            // Working copy of the apostrophe-free text. The mode-0x1 rewrite below changes only
            // this copy, not the Search object.
            String searchItens = search.getDescricao();

            // With mode bit 0x1, every space becomes a wildcard, so the words must appear in that
            // order with anything between them. For example, "arroz tipo" becomes "arroz%tipo".
            if ((search.getModoPesquisa() & 0x1) == 0x1) {
                searchItens = searchItens.replace(" ", "%");
            }

            // Argument 1 is the upper-cased text. Argument 2 is "%" only when PesquisaParcial is
            // enabled and bit 0x1 is set, and %% yields one trailing %. Example, with
            // VALIDA_NOMEECOMMERCE off: "arroz tipo" in mode 0x3 gives " AND (MXSPRODUT.DESCRICAO
            // LIKE '%ARROZ%TIPO%')", while mode 0x2 alone gives a prefix match on 'ARROZ TIPO%'.
            // The user text enters only as an argument, so a % in it is never read as a format
            // directive.
            String filtroPesquisaDescricao = String.format(" AND " + filtroDescricao, searchItens.toUpperCase(),
                    (search.getConfiguracoesPesquisaProduto().get(PesquisaProdutos.PesquisaParcial) && (search.getModoPesquisa() & 0x1) == 0x1) ? "%" : "");

            // Nas pesquisas por código, sem o modo 0x1, o filtro vira comparação exata
            if ((((search.getModoPesquisa() & 0x40) == 0x40) || ((search.getModoPesquisa() & 0x20) == 0x20) || ((search.getModoPesquisa() & 0x8) == 0x8) || ((search.getModoPesquisa() & 0x10) == 0x10) || (search.getModoPesquisa() & 0x800) == 0x800 || (search.getModoPesquisa() & 0x1000) == 0x1000
                    || (search.getModoPesquisa() & 0x80) == 0x80
                    || (search.getModoPesquisa() & 0x400) == 0x400
                    || (search.getModoPesquisa() & 0x200) == 0x200
                    || (search.getModoPesquisa() & 0x2000) == 0x2000) && (search.getModoPesquisa() & 0x1) != 0x1) {
                // Removes every % from the formatted fragment, subqueries included, so LIKE acts
                // as equality. Barcode text 789 in mode 0x20 gives (MXSPRODUT.CODAUXILIAR LIKE
                // '789' OR MXSPRODUT.CODAUXILIAR2 LIKE '789'). The test looks only at mode bits,
                // not at which fragment was chosen. A mode carrying only 0x2, 0x4, 0x100 or 0x4000
                // keeps its wildcards.
                filtroPesquisaDescricao = filtroPesquisaDescricao.replace("%", "");
            }

            // The placeholder gets the whole fragment, including its leading " AND ".
            s = s.replace("{FILTRO_PESQUISA_DESCRICAO}", filtroPesquisaDescricao);

        } else {
            s = s.replace("{FILTRO_PESQUISA_DESCRICAO}",
                    "");
        }

        // Each id-list filter is added only when its list is non-null and non-empty, so listaIds
        // never receives an empty list here. Departments [3, 7] give "AND MXSPRODUT.CODEPTO IN (3,
        // 7)".
        if ((search.getDepartamentoProdutoListIDs() != null) && (search.getDepartamentoProdutoListIDs().size() > 0)) {
            s = s.replace("{FILTRO_PESQUISA_CODEPTO}",
                    "AND MXSPRODUT.CODEPTO IN " + listaIds(search.getDepartamentoProdutoListIDs()));
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODEPTO}",
                    "");
        }

        // Section ids restrict CODSEC directly, and this applies together with any text search on
        // section descriptions chosen above.
        if ((search.getSecaoProdutoListIDs() != null) && (search.getSecaoProdutoListIDs().size() > 0)) {
            s = s.replace("{FILTRO_PESQUISA_CODSEC}",
                    "AND MXSPRODUT.CODSEC IN " + listaIds(search.getSecaoProdutoListIDs()));
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODSEC}",
                    "");
        }

        // Category and subcategory filters are independent. When both lists are given, a product
        // must match one id from each.
        if ((search.getCategoriaProdutoListIDs() != null) && (search.getCategoriaProdutoListIDs().size() > 0)
        ) {
            s = s.replace("{FILTRO_PESQUISA_CODCATEGORIA}",
                    "AND MXSPRODUT.CODCATEGORIA IN " + listaIds(search.getCategoriaProdutoListIDs()));
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODCATEGORIA}",
                    "");

        }

        if ((search.getSubcategoriaProdutoListIDs() != null) && (search.getSubcategoriaProdutoListIDs().size() > 0)) {
            s = s.replace("{FILTRO_PESQUISA_CODSUBCATEGORIA}",
                    "AND MXSPRODUT.CODSUBCATEGORIA IN " + listaIds(search.getSubcategoriaProdutoListIDs()));
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODSUBCATEGORIA}",
                    "");
        }

        // Brand ids go in as a plain IN list, separate from the Marca and DescricaoMarca text
        // searches on the MXSMARCA table.
        if ((search.getMarcasProdutoListIDs() != null) && (search.getMarcasProdutoListIDs().size() > 0)) {
            s = s.replace("{FILTRO_PESQUISA_CODMARCA}",
                    "AND MXSPRODUT.CODMARCA IN " + listaIds(search.getMarcasProdutoListIDs()));
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODMARCA}",
                    "");
        }

        // Line ids filter CODLINHAPROD directly, independently of the 0x4000 text search on line
        // descriptions. Both can apply in the same query.
        if ((search.getLinhaProdutoListIDs() != null) && (search.getLinhaProdutoListIDs().size() > 0)) {
            s = s.replace("{FILTRO_PESQUISA_CODLINHAPROD}",
                    "AND MXSPRODUT.CODLINHAPROD IN " + listaIds(search.getLinhaProdutoListIDs()));
        } else {
            s = s.replace("{FILTRO_PESQUISA_CODLINHAPROD}",
                    "");
        }

        // Sets the SQL only after all placeholders are handled. The two values below are bound as
        // named parameters, not substituted into the text.
        dbCommand.setCommandText(s);

        // The branch code is parsed to an int for the NUMBER parameter, and a non-numeric code
        // throws NumberFormatException here.
        dbCommand.Parameters.add("codfilial",
                DataParameter.DataType.NUMBER,
                Integer.parseInt(pedido.getFilial().getCodigo()));

        // UTILIZAVENDAPOREMBALAGEM is read per branch, defaulting to false, and is passed as the
        // string "S" or "N".
        Boolean utilizaPrecoPorEmbalagemMaster = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "UTILIZAVENDAPOREMBALAGEM", false);

        dbCommand.Parameters.add("trabalhacomprecoporembalagem",
                DataParameter.DataType.STRING,  (utilizaPrecoPorEmbalagemMaster)?"S":"N");

        // The query runs only here, after both parameters are attached to the command.
        dbReader = DBManager().getDbReader(dbCommand);

        // One Fornecedor per row, in the order the query returns them. No deduplication is done
        // here.
        while (dbReader.Read()) {
            Fornecedor fornecedor = new Fornecedor();

            fornecedor.setCodigo(dbReader.getInt("CODFORNECPRINC"));
            fornecedor.setNome(dbReader.getString("FORNECEDOR"));
            fornecedor.setCodigoFornecedorPrincipal(dbReader.getInt("CODFORNECPRINC"));

            fornecedores.add(fornecedor);
        }

        // An empty result returns an empty list, not null.
        dbReader.close();
        return fornecedores;
    }

    /**
     * Loads four counters for one supplier's group header, using the same order context as the
     * supplier listing plus codFornec. Returns a header of zeros when the query gives no row. With
     * several rows, the last one wins.
     */
    public CabecalhoAgrupamentoFornecedor obterCabecalhoFornecedor(Pedido pedido, int codFornec){
        DataReader dbReader;
        DataCommand dbCommand = DBManager().GetCommand();
        String s = SQLFornecedores.obterCabecalhoFornecedor();

        // The client-position clause is inserted before the value substitutions because it
        // contains {codcli}, which the following chain fills. Reversing the steps would leave a
        // literal {codcli} in the SQL.
        if (pedido.getConfiguracoes().isConsideraPosCliente()) {
            s = s.replace("{CONSIDERA_POS_CLIENTE}"   , "and pps.codcli = {codcli} ");
        } else {
            s = s.replace("{CONSIDERA_POS_CLIENTE}"   , "");
        }

        // {codramoativ} and {codativ} both receive the client's activity-branch code. {codfornec}
        // gets the supplier being summarized.
        s = s.replace("{codcli}", String.valueOf(pedido.getCliente().getCodigo()))
                .replace("{codramoativ}", String.valueOf(pedido.getCliente().getRamoAtividade().getCodigo()))
                .replace("{codregiao}", String.valueOf(pedido.getRegiao().getCodigo()))
                .replace("{praca}", String.valueOf(pedido.getCliente().getPraca().getCodigo()))
                .replace("{codusur}", String.valueOf(App.getUsuario().getRcaId()))
                .replace("{codativ}", String.valueOf(pedido.getCliente().getRamoAtividade().getCodigo()))
                .replace("{tipofj}", String.valueOf(pedido.getCliente().getConfiguracoes().getTipoFJ()))
                .replace("{origemped}", String.valueOf(pedido.getOrigemPedido()))
                .replace("{fretedespacho}", String.valueOf(pedido.getFreteDespacho()))
                .replace("{pcondvenda}",String.valueOf(pedido.getTipoVenda().getCodigo()))
                .replace("{codplpag}",String.valueOf(pedido.getPlanoPagamento().getCodigo()))
                .replace("{codcob}",String.valueOf(pedido.getCobranca().getCodigo()))
                .replace("{codfilial}",String.valueOf(pedido.getFilial().getCodigo()))
                .replace("{codigoSupervisor}", String.valueOf(pedido.getRepresentante().getSupervisor().getCodigo()))
                .replace("{codfornec}", String.valueOf(codFornec));

        // Máscara de acesso do usuário aos fornecedores
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_ACESSO_FORNECEDORES", false)) {
            // Joins products to suppliers by their own code or by the principal code. A product is
            // kept if its supplier is in the access table for entity 2, or if that table has no
            // entity-2 rows at all. An empty access table therefore lets every supplier through.
            s = s.replace("{INNERS_JOIN_FORNEC}", "INNER join MXSFORNEC fornec on fornec.codfornec = p.codfornec or p.codfornec = fornec.codfornecprinc ")
                    .replace("{WHERE_FORNEC}", "and ((p.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CHAVEENTIDADE = fornec.codfornec AND codentidade = 2) OR (SELECT count(1) FROM MXSACESSOENTIDADES WHERE codentidade = 2) = 0))");
        } else {
            // With the setting off, both placeholders are emptied, so no supplier join or access
            // condition is added.
            s = s.replace("{INNERS_JOIN_FORNEC}" , "")
                    .replace("{WHERE_FORNEC}", "");
        }

        dbCommand.setCommandText(s);

        // Same two named parameters as the supplier listing, including the branch-level packaging
        // setting.
        dbCommand.Parameters.add("codfilial",
                DataParameter.DataType.NUMBER,
                Integer.parseInt(pedido.getFilial().getCodigo()));

        Boolean utilizaPrecoPorEmbalagemMaster = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "UTILIZAVENDAPOREMBALAGEM", false);

        dbCommand.Parameters.add("trabalhacomprecoporembalagem",
                DataParameter.DataType.STRING, (utilizaPrecoPorEmbalagemMaster)?"S":"N");

        dbReader = DBManager().getDbReader(dbCommand);
        // Zero-filled default, returned as-is when the reader has no row.
        CabecalhoAgrupamentoFornecedor cabecalho = new CabecalhoAgrupamentoFornecedor(0,0,0,0);
        while (dbReader.Read()){

            // Columns go to the constructor in this order: QTPRODPREPEDIDO, QTPOSITIVADOPP,
            // QTPRODFORNEC, QTPOSITIVADO.
            cabecalho = new CabecalhoAgrupamentoFornecedor(dbReader.getInt("QTPRODPREPEDIDO"),
                    dbReader.getInt("QTPOSITIVADOPP"),
                    dbReader.getInt("QTPRODFORNEC"),
                    dbReader.getInt("QTPOSITIVADO"));
        }

        dbReader.close();

        return cabecalho;
    }



    /**
     * Renders integer ids as a parenthesized list separated by comma and space, so [4, 9, 12]
     * gives "(4, 9, 12)". An empty list gives "()". A null element throws NullPointerException at
     * toString.
     */
    public final String listaIds(java.util.List<Integer> ids){
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i).toString());

            // The separator is skipped after the last index, so there is no trailing comma. A
            // single id 5 gives "(5)".
            if (i != ids.size() - 1) {
                sb.append(", ");
            }
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Lists suppliers with their stored filter flag. Results are restricted by user access and,
     * when the ERP flag is set, by the representative's supplier table. They are ordered by the
     * fantasia or fornecedor column.
     */
    public java.util.List<Fornecedor> ListarFornecedores(){
        java.util.List<Fornecedor> fornecedores = new ArrayList<>();
        DataReader dbReader;
        DataCommand dbCommand = DBManager().GetCommand();

        String s = SQLFornecedores.Listar();

        // USANOMEFANTASIAPESQFORNEC is read through a local Configuracoes instance that is
        // disposed right after. Only the exact value "S" selects the fantasia ordering, and the
        // default "N" keeps fornecedor.
        Configuracoes configuracoes = new Configuracoes();
        boolean usarNomeFantasia = configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USANOMEFANTASIAPESQFORNEC", "N").equals("S");
        configuracoes.Dispose();

        String aditionalParams = "";

        User usuario = App.getUsuario();
        // When the user's access entities include Fornecedor, only suppliers listed for this user
        // id with entity code 2 are kept. The id goes in as text through %s.
        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
            aditionalParams += String.format(" AND MXSFORNEC.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2)", usuario.getId());
        }

        // ORDER BY is appended after the access filter because both share the single
        // {ADITIONALPARAMS} placeholder.
        String orderBy = " ORDER BY ";
        orderBy += (usarNomeFantasia) ? " mxsfornec.fantasia " : " mxsfornec.fornecedor ";
        aditionalParams += orderBy;


        s = s.replace("{ADITIONALPARAMS}", aditionalParams);

        // Busca fornecedores por regra de acesso da unidade escolhida pelo rep.
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_UTILIZAPCUSURFORNEC", false)){
            // Binds the representative's code and adds a LEFT JOIN on MXSUSURFORNEC plus a CODUSUR
            // condition, filling the two dedicated placeholders.
            dbCommand.Parameters.add(":codusur",
                    DataParameter.DataType.NUMBER,
                    App.getRepresentante().getCodigo());

            String fornecedorParams = "";
            fornecedorParams += String.format(" AND MXSUSURFORNEC.CODUSUR = :codusur");

            String fornecedorInnerParams = "";
            fornecedorInnerParams += String.format("LEFT JOIN MXSUSURFORNEC ON MXSUSURFORNEC.CODFORNEC = MXSFORNEC.CODFORNEC");

            s = s.replace("{ADITIONALPARAMSFORNEC}", fornecedorParams).replace("{ADITIONALPARAMSFORNECINNER}", fornecedorInnerParams);
        }
        else{
            // Without the ERP flag, both placeholders are emptied and no :codusur parameter is
            // bound.
            s = s.replace("{ADITIONALPARAMSFORNEC}", "").replace("{ADITIONALPARAMSFORNECINNER}", "");
        }

        dbCommand.setCommandText(s);

        dbReader = DBManager().getDbReader(dbCommand);

        while (dbReader.Read()){
            Fornecedor fornecedor = new Fornecedor();

            fornecedor.setCodigo(dbReader.getInt("CODFORNEC"));
            fornecedor.setNome(dbReader.getString("FORNECEDOR"));
            // FILTRO holds the "S" or "N" stored by AtualizarFlagFiltro. Only "S" sets the flag to
            // true.
            fornecedor.setFiltro(dbReader.getString("FILTRO").equals("S"));

            fornecedores.add(fornecedor);
        }

        dbReader.close();
        return fornecedores;
    }

    /**
     * Stores one supplier's filter flag as "S" or "N". bFlag is unboxed here, so it must not be
     * null.
     */
    public void AtualizarFlagFiltro(int codFornec, Boolean bFlag){
        DataCommand dbCommand = DBManager().GetCommand();

        dbCommand.setCommandText(SQLFornecedores.AtualizarFlagFiltro());
        dbCommand.Parameters.add("codfornec",
                DataParameter.DataType.NUMBER,
                codFornec);

        dbCommand.Parameters.add("filtro",
                DataParameter.DataType.STRING,
                bFlag ? "S" : "N");

        dbCommand.ExecuteNonQuery();
    }

    /**
     * Runs the SQLFornecedores.LimpaFlagFiltro statement with no parameters and returns nothing.
     * The rows it affects are decided by that SQL.
     */
    public void LimpaFlagFiltro(){
        DataCommand dbCommand = DBManager().GetCommand();

        dbCommand.setCommandText(SQLFornecedores.LimpaFlagFiltro());

        dbCommand.ExecuteNonQuery();
    }

    /**
     * Builds a label of code and name. For code 15, a found row gives "15 - NAME", and no row
     * gives just "15". Only the first row is read.
     */
    public String getInfoBasicaFornec(int codFornec)
    {
        DataReader reader;
        DataCommand cmd = DBManager().GetCommand();

        cmd.setCommandText("SELECT FORNECEDOR FROM MXSFORNEC WHERE CODFORNEC = :CODFORNEC");
        cmd.Parameters.add("CODFORNEC", DataParameter.DataType.NUMBER, codFornec);

        reader = DBManager().getDbReader(cmd);

        // The code is concatenated before formatting, so only the name passes through %s.
        String result = codFornec + " - %s";

        if(reader.Read())
        {
            result = String.format(result, reader.getString(0));
        }
        else
        {
            result = String.valueOf(codFornec);
        }

        reader.close();
        return result;
    }

    /**
     * Lists suppliers from the campaign query, with code and name only, in query order. No
     * placeholders or parameters are added.
     */
    public java.util.List<Fornecedor> ListarFornecedorCampanhas() {
        java.util.List<Fornecedor> fornecedores = new ArrayList<>();

        String s = SQLFornecedores.ListarFornecedorCampanha();

        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(s);

        DataReader dbReader = DBManager().getDbReader(dbCommand);

        while (dbReader.Read()) {
            Fornecedor fornecedor = new Fornecedor();

            fornecedor.setCodigo(dbReader.getInt("CODFORNEC"));
            fornecedor.setNome(dbReader.getString("FORNECEDOR"));

            fornecedores.add(fornecedor);
        }

        dbReader.close();
        return fornecedores;
    }

    /**
     * Looks up a product's supplier. With no row, the returned Fornecedor is fresh with nothing
     * set. With several rows, the last row's values remain.
     */
    public Fornecedor ObterFornecedorDoProduto(int codProd) {
        DataReader dbReader;
        DataCommand dbCommand = DBManager().GetCommand();
        String s = SQLFornecedores.ObterFornecedorDoProduto();
        dbCommand.setCommandText(s);
        dbCommand.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        dbReader = DBManager().getDbReader(dbCommand);

        // Created before the loop so that something is returned even when no row matches.
        Fornecedor fornecedor = new Fornecedor();
        while (dbReader.Read()) {

            fornecedor.setCodigo(dbReader.getInt("codfornec"));
            fornecedor.setNome(dbReader.getString("fornecedor"));
            fornecedor.setCodigoFornecedorPrincipal(dbReader.getInt("codfornecprinc"));
        }

        dbReader.close();

        return fornecedor;
    }

    /**
     * Lists resale suppliers for a search box as ClientesProdutosFornecedor items. It uses the
     * same template and ordering as ListarFornecedores, adds a text search and REVENDA = 'S', and
     * skips the FILTRO column. fornecedorPesquisa must be non-null, since isEmpty is called on it.
     */
    public java.util.List<ClientesProdutosFornecedor> getFornecedores(String fornecedorPesquisa) {
        java.util.List<ClientesProdutosFornecedor> fornecedores = new ArrayList<>();
        DataReader dbReader;
        DataCommand dbCommand = DBManager().GetCommand();

        String s = SQLFornecedores.Listar();

        Configuracoes configuracoes = new Configuracoes();
        boolean usarNomeFantasia = configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USANOMEFANTASIAPESQFORNEC", "N").equals("S");
        configuracoes.Dispose();

        String aditionalParams = "";

        if (!fornecedorPesquisa.isEmpty()) {
            // Escapa apóstrofos para não quebrar o literal SQL
            String pesquisa = fornecedorPesquisa.replace("'", "''");
            // The code must start with the typed text, while the name may contain it anywhere.
            // "12" matches codes 12 and 1234, and names containing 12.
            aditionalParams += " AND (mxsfornec.codfornec like '" + pesquisa + "%' or mxsfornec.fornecedor like '%" + pesquisa + "%' )";
        }

        User usuario = App.getUsuario();
        // Same per-user access restriction as ListarFornecedores, keyed by the user id with entity
        // code 2.
        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
            aditionalParams += String.format(" AND MXSFORNEC.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2)", usuario.getId());
        }

        // Applied even without search text, so only suppliers marked REVENDA = 'S' are ever
        // returned.
        aditionalParams += "AND MXSFORNEC.REVENDA='S' ";

        String orderBy = " ORDER BY ";
        orderBy += (usarNomeFantasia) ? " mxsfornec.fantasia " : " mxsfornec.fornecedor ";
        aditionalParams += orderBy;


        s = s.replace("{ADITIONALPARAMS}", aditionalParams);

        // Busca fornecedores por regra de acesso da unidade escolhida pelo rep.
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_UTILIZAPCUSURFORNEC", false)){
            // Same representative binding and supplier-table join as ListarFornecedores.
            dbCommand.Parameters.add(":codusur",
                    DataParameter.DataType.NUMBER,
                    App.getRepresentante().getCodigo());

            String fornecedorParams = "";
            fornecedorParams += String.format(" AND MXSUSURFORNEC.CODUSUR = :codusur");

            String fornecedorInnerParams = "";
            fornecedorInnerParams += String.format("LEFT JOIN MXSUSURFORNEC ON MXSUSURFORNEC.CODFORNEC = MXSFORNEC.CODFORNEC");

            s = s.replace("{ADITIONALPARAMSFORNEC}", fornecedorParams).replace("{ADITIONALPARAMSFORNECINNER}", fornecedorInnerParams);
        }
        else{
            s = s.replace("{ADITIONALPARAMSFORNEC}", "").replace("{ADITIONALPARAMSFORNECINNER}", "");
        }

        dbCommand.setCommandText(s);
        dbReader = DBManager().getDbReader(dbCommand);

        // Each row yields one item with code and name. An empty result gives an empty list.
        while (dbReader.Read()) {
            ClientesProdutosFornecedor fornecedor = new ClientesProdutosFornecedor();
            fornecedor.setCodigo(dbReader.getInt("CODFORNEC"));
            fornecedor.setNome(dbReader.getString("FORNECEDOR"));
            fornecedores.add(fornecedor);
        }

        dbReader.close();
        return fornecedores;
    }

    /**
     * Same filters, access rules and ordering as getFornecedores, but built on the
     * ListarFornecedoresPrincipais template. Rows are still read from the CODFORNEC and FORNECEDOR
     * columns.
     */
    public java.util.List<ClientesProdutosFornecedor> getFornecedoresPrincipais(String fornecedorPesquisa) {
        java.util.List<ClientesProdutosFornecedor> fornecedores = new ArrayList<>();
        DataReader dbReader;
        DataCommand dbCommand = DBManager().GetCommand();

        String s = SQLFornecedores.ListarFornecedoresPrincipais();

        Configuracoes configuracoes = new Configuracoes();
        boolean usarNomeFantasia = configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USANOMEFANTASIAPESQFORNEC", "N").equals("S");
        configuracoes.Dispose();

        String aditionalParams = "";

        if (!fornecedorPesquisa.isEmpty()) {
            // Escapa apóstrofos para não quebrar o literal SQL
            String pesquisa = fornecedorPesquisa.replace("'", "''");
            // Same rule as the plain search: prefix match on the code and substring match on the
            // name, with apostrophes doubled first.
            aditionalParams += " AND (mxsfornec.codfornec like '" + pesquisa + "%' or mxsfornec.fornecedor like '%" + pesquisa + "%' )";
        }

        User usuario = App.getUsuario();
        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)) {
            aditionalParams += String.format(" AND MXSFORNEC.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2)", usuario.getId());
        }

        // The REVENDA condition is appended after any access filter and before the ORDER BY that
        // closes the fragment.
        aditionalParams += "AND MXSFORNEC.REVENDA='S' ";

        String orderBy = " ORDER BY ";
        orderBy += (usarNomeFantasia) ? " mxsfornec.fantasia " : " mxsfornec.fornecedor ";
        aditionalParams += orderBy;


        s = s.replace("{ADITIONALPARAMS}", aditionalParams);

        // Busca fornecedores por regra de acesso da unidade escolhida pelo rep.
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_UTILIZAPCUSURFORNEC", false)){
            // Binds :codusur only under the ERP flag, together with the join and condition that
            // use it.
            dbCommand.Parameters.add(":codusur",
                    DataParameter.DataType.NUMBER,
                    App.getRepresentante().getCodigo());

            String fornecedorParams = "";
            fornecedorParams += String.format(" AND MXSUSURFORNEC.CODUSUR = :codusur");

            String fornecedorInnerParams = "";
            fornecedorInnerParams += String.format("LEFT JOIN MXSUSURFORNEC ON MXSUSURFORNEC.CODFORNEC = MXSFORNEC.CODFORNEC");

            s = s.replace("{ADITIONALPARAMSFORNEC}", fornecedorParams).replace("{ADITIONALPARAMSFORNECINNER}", fornecedorInnerParams);
        }
        else{
            s = s.replace("{ADITIONALPARAMSFORNEC}", "").replace("{ADITIONALPARAMSFORNECINNER}", "");
        }

        dbCommand.setCommandText(s);
        dbReader = DBManager().getDbReader(dbCommand);

        // Rows map to ClientesProdutosFornecedor items exactly as in getFornecedores.
        while (dbReader.Read()) {
            ClientesProdutosFornecedor fornecedor = new ClientesProdutosFornecedor();
            fornecedor.setCodigo(dbReader.getInt("CODFORNEC"));
            fornecedor.setNome(dbReader.getString("FORNECEDOR"));
            fornecedores.add(fornecedor);
        }

        dbReader.close();
        return fornecedores;
    }

}
