/*
 * Builds purchase suggestions for a client from the local order history. For each product ordered
 * within a configurable window, it gathers the quantities and dates of the latest orders and keeps
 * only products with three such rows. Both get overloads assemble the same SQL by hand and splice
 * in a product-access filter built from the logged-in user's entity access and the current order's
 * settings. They then read rows ordered by product and newest date and fold them into one Sugestao
 * per product, and the second overload narrows the query to a single product. App.getPedido() is
 * dereferenced to get the branch, so an order and a user must be set before either call.
 */
package selratia.android.DAL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.User;

public class Sugestao extends DataAccessLayerBase {

    public List<selratia.android.Entity.Sugestao> get(String codigoCliente) {
        //Definindo limite de data para compras
        Calendar cal = Calendar.getInstance();
        // Truncating to midnight makes the window start at the beginning of a day; milliseconds
        // are not reset, but the format below drops them.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // The configured day count, with 180 as the fallback passed in, is negated so cal.add
        // moves backwards: with 180 the limit becomes 180 days before today at 00:00:00.
        Double diasEmissao = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CATALOGO_PEDIDOS_DIAS_SYNC", 180) * (-1D);
        cal.add(Calendar.DATE, diasEmissao.intValue());
        // Formatted as text so it can be compared with HISTC1.data and HISTC2.data as quoted
        // literals in the SQL.
        String limiteDataEmissao = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());

        // Number of most recent orders each suggestion shows and requires; it also sets the LIMIT
        // of the qtd subquery.
        final int qtdUltimoPedido = 3;
        DataCommand command = DBManager().GetCommand();

        StringBuilder sb = new StringBuilder();
        // The correlated subquery counts distinct order dates for the same product and client
        // inside the window, capped by LIMIT qtdUltimoPedido; since the outer row's own date
        // qualifies, qtd lies between 1 and 3.
        sb.append("SELECT  (");
        sb.append("SELECT  COUNT(1) FROM (");
        sb.append("SELECT HISTC2.data \n");
        sb.append("FROM MXSHISTORICOPEDI  HISTI2 \n");
        sb.append("INNER JOIN MXSHISTORICOPEDC HISTC2 ON HISTI2.numped=HISTC2.numped \n");
        sb.append("WHERE HISTI2.codprod=HISTI1.codprod  AND HISTC2.codcli=HISTC1.codcli AND HISTC2.data >= \n");
        sb.append("'" + limiteDataEmissao + "'\n");
        sb.append("GROUP BY HISTC2.data,HISTI2.codprod ORDER BY HISTC2.data DESC LIMIT \n");
        sb.append("" + qtdUltimoPedido);
        sb.append("\n)");
        sb.append(") AS qtd,");
        sb.append("MXSPRODUT.descricao AS descricao, \n");
        sb.append("HISTI1.codprod, \n");
        sb.append("HISTC1.codcli codcli, \n");
        sb.append("HISTI1.qt AS qt,\n");
        sb.append("HISTC1.data AS data, \n");
        // Packaging prefers the row matched by auxiliary code and falls back to the product's own
        // packaging; stock becomes 0 when no collection row matches.
        sb.append("MXSPRODUT.CODFORNEC, FORNEC.FORNECEDOR, IFNULL(EMB.EMBALAGEM, MXSPRODUT.EMBALAGEM) as embalagemprod, IFNULL(clt.quantidade, 0) as estoque \n");
        sb.append("FROM  MXSHISTORICOPEDI HISTI1 \n");
        sb.append("INNER JOIN MXSHISTORICOPEDC HISTC1 ON HISTI1.numped=HISTC1.numped \n");
        sb.append("INNER JOIN MXSPRODUT ON MXSPRODUT.codprod=HISTI1.codprod \n");
        sb.append("INNER JOIN MXSFORNEC FORNEC ON FORNEC.CODFORNEC = MXSPRODUT.CODFORNEC \n");
        sb.append("LEFT JOIN MXSEMBALAGEM EMB ON EMB.CODAUXILIAR = HISTI1.CODAUXILIAR \n");
        // Stock counts only collections dated today for the current order's branch with the same
        // auxiliary code as the packaging row. Because the join compares against EMB.CODAUXILIAR,
        // a missing packaging row also leaves stock at 0.
        sb.append("LEFT JOIN MXSESTCOLETACLIENTE CLT ON CLT.CODPROD = HISTI1.CODPROD AND CLT.datacoleta = date('now') and CLT.codfilial = " + App.getPedido().getFilial().getCodigo() + " and CLT.codauxiliar = EMB.CODAUXILIAR \n");
        sb.append("WHERE \n");

        // The client code is appended without quotes, so the caller passes it as a bare numeric
        // literal.
        sb.append("HISTC1.codcli = ");
        sb.append(codigoCliente + "\n");

        sb.append("AND HISTC1.data >= ");
        sb.append("'" + limiteDataEmissao + "'\n");

        // Placeholder later replaced with the access filter, or with nothing when the user has no
        // supplier, department or section access.
        sb.append(" {VADITIONALPARAM} \n");
        // Orders whose position is 'C' are left out of the returned rows; the qtd subquery does
        // not apply this condition.
        sb.append("AND HISTC1.posicao <> 'C' \n");
        // Ordering by product and then newest date first is what lets the loop below keep the
        // latest three rows of each product.
        sb.append("\n ORDER BY HISTI1.codprod,HISTC1.data DESC");


        StringBuilder itensAdicionaisFiltro = new StringBuilder();
        User usuario = App.getUsuario();
        // The filter is added only if the user holds at least one of the three entity accesses;
        // otherwise {VADITIONALPARAM} becomes empty.
        if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)
                || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)
                || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao)
                ) {

            itensAdicionaisFiltro.append(" AND (");

            // With the order's admin-restriction setting on, the clauses are joined with AND, so a
            // product must pass every granted access. Otherwise they are joined with OR and
            // passing one is enough. Entity codes 2, 3 and 4 pair with supplier, department and
            // section columns.
            if(App.getPedido() != null && App.getPedido().getConfiguracoes() != null && App.getPedido().getConfiguracoes().isRestringirAcessosAdmin()) {

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor))
                    itensAdicionaisFiltro.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", usuario.getId()));

                // The connective is prepended only when an earlier clause was emitted, so the
                // group never opens with AND. Example: supplier plus section access under
                // restriction gives " AND ( MXSPRODUT.CODFORNEC IN (...)  AND MXSPRODUT.CODSEC IN
                // (...) ) ".
                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ", (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "AND" : ""), usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ", ( usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "AND" : ""), usuario.getId()));

            }else {

                // Same three clauses joined with OR; with department access alone the result is "
                // AND (  MXSPRODUT.CODEPTO IN (...) ) ".
                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor))
                    itensAdicionaisFiltro.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ", (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "OR" : ""), usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ", ( usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "OR" : ""), usuario.getId()));

            }

            itensAdicionaisFiltro.append(") ");
        }

        command.setCommandText(sb.toString().replace("{VADITIONALPARAM}", itensAdicionaisFiltro.toString()));
        DataReader reader = this.DBManager().getDbReader(command.getCommandText());

        List<selratia.android.Entity.Sugestao> sugestoes = new ArrayList<selratia.android.Entity.Sugestao>();
        reader.moveToFirst();

        // Rows arrive grouped by product, newest first. Each row is matched to an existing
        // suggestion by a linear search on the product code, and a match takes the row's quantity
        // and date until it holds three. Any later, older rows are dropped: rows dated D5, D4, D3,
        // D2 keep D5, D4, D3.
        while (reader.Read()) {
            boolean isItemExiste = false;
            for (selratia.android.Entity.Sugestao item : sugestoes) {
                if (item.codProduto.equals(reader.getString("CODPROD"))) {
                    // The literal 3 equals qtdUltimoPedido, so no suggestion ever holds more
                    // entries than the filter below requires.
                    if (item.quantidades.size() < 3) {
                        item.quantidades.add(reader.getInt("QT"));
                        item.datas.add(reader.getString("DATA"));
                    }
                    isItemExiste = true;
                    break;
                }
            }
            // A product's first, and so newest, row creates its suggestion and supplies the
            // description, supplier, packaging and stock.
            if (!isItemExiste) {
                selratia.android.Entity.Sugestao sugestao = new selratia.android.Entity.Sugestao();
                sugestao.descricaoProduto = reader.getString("DESCRICAO");
                sugestao.codProduto = reader.getString("CODPROD");
                sugestao.quantidades.add(reader.getInt("QT"));
                sugestao.datas.add(reader.getString("DATA"));
                // The supplier code is read as an int and stored as its decimal text.
                sugestao.codigoFornecedor = String.valueOf(reader.getInt("CODFORNEC"));
                sugestao.fornecedor = reader.getString("FORNECEDOR");
                sugestao.embalagem = reader.getString("embalagemprod");
                sugestao.estoque = reader.getInt("estoque");
                sugestoes.add(sugestao);
            }
        }
        reader.close();

        List<selratia.android.Entity.Sugestao> sugestoesComQuantiodadeRequerida = new ArrayList<selratia.android.Entity.Sugestao>();

        // Only products with three dated entries survive; a product seen in one or two rows within
        // the window is discarded.
        for (selratia.android.Entity.Sugestao item : sugestoes) {
            if (item.quantidades.size() >= qtdUltimoPedido) {
                sugestoesComQuantiodadeRequerida.add(item);
            }
        }

        // Reversing makes both lists oldest first. They are reversed together, so index i still
        // pairs a quantity with its date: D5, D4, D3 becomes D3, D4, D5.
        for (selratia.android.Entity.Sugestao item : sugestoesComQuantiodadeRequerida) {
            Collections.reverse(item.quantidades);
            Collections.reverse(item.datas);
        }

        return sugestoesComQuantiodadeRequerida;

    }

    /**
     * Same pipeline as get(String), but the whole query becomes a subselect filtered by
     * produto.getCodigo(), so at most one suggestion comes back.
     */
    public List<selratia.android.Entity.Sugestao> get(String codigoCliente, Produto produto) {
        //Definindo limite de data para compras
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Double diasEmissao = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CATALOGO_PEDIDOS_DIAS_SYNC", 180) * (-1D);
        cal.add(Calendar.DATE, diasEmissao.intValue());
        String limiteDataEmissao = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());

        final int qtdUltimoPedido = 3;
        DataCommand command = DBManager().GetCommand();

        StringBuilder sb = new StringBuilder();
        // The outer SELECT re-exposes the inner columns under lowercase aliases, which are the
        // names the row mapping below reads.
        sb.append("SELECT qtd as qtd, descricao as descricao, codprod as codprod, codcli as codcli, qt as qt, data as data, codfornec as codfornec, fornecedor as fornecedor, embalagemprod as embalagemprod, estoque as estoque FROM (SELECT  (");
        sb.append("SELECT  COUNT(1) FROM (");
        sb.append("SELECT HISTC2.data \n");
        sb.append("FROM MXSHISTORICOPEDI  HISTI2 \n");
        sb.append("INNER JOIN MXSHISTORICOPEDC HISTC2 ON HISTI2.numped=HISTC2.numped \n");
        sb.append("WHERE HISTI2.codprod=HISTI1.codprod  AND HISTC2.codcli=HISTC1.codcli AND HISTC2.data >= \n");
        sb.append("'" + limiteDataEmissao + "'\n");
        sb.append("GROUP BY HISTC2.data,HISTI2.codprod ORDER BY HISTC2.data DESC LIMIT \n");
        sb.append("" + qtdUltimoPedido);
        sb.append("\n)");
        sb.append(") AS qtd,");
        sb.append("MXSPRODUT.descricao AS descricao, \n");
        sb.append("HISTI1.codprod, \n");
        sb.append("HISTC1.codcli codcli, \n");
        sb.append("HISTI1.qt AS qt,\n");
        sb.append("HISTC1.data AS data, \n");
        sb.append("MXSPRODUT.CODFORNEC, FORNEC.FORNECEDOR, IFNULL(EMB.EMBALAGEM, MXSPRODUT.EMBALAGEM) as embalagemprod, IFNULL(clt.quantidade, 0) as estoque \n");
        sb.append("FROM  MXSHISTORICOPEDI HISTI1 \n");
        sb.append("INNER JOIN MXSHISTORICOPEDC HISTC1 ON HISTI1.numped=HISTC1.numped \n");
        sb.append("INNER JOIN MXSPRODUT ON MXSPRODUT.codprod=HISTI1.codprod \n");
        sb.append("INNER JOIN MXSFORNEC FORNEC ON FORNEC.CODFORNEC = MXSPRODUT.CODFORNEC \n");
        sb.append("LEFT JOIN MXSEMBALAGEM EMB ON EMB.CODAUXILIAR = HISTI1.CODAUXILIAR \n");
        sb.append("LEFT JOIN MXSESTCOLETACLIENTE CLT ON CLT.CODPROD = HISTI1.CODPROD AND CLT.datacoleta = date('now') and CLT.codfilial = " + App.getPedido().getFilial().getCodigo() + " and CLT.codauxiliar = EMB.CODAUXILIAR \n");
        sb.append("WHERE \n");

        sb.append("HISTC1.codcli = ");
        sb.append(codigoCliente + "\n");

        sb.append("AND HISTC1.data >= ");
        sb.append("'" + limiteDataEmissao + "'\n");

        sb.append(" {VADITIONALPARAM} \n");
        sb.append("AND HISTC1.posicao <> 'C' \n");
        // Closes the subselect and keeps only the given product's rows, still newest first; the
        // product code is inserted without quotes.
        sb.append("\n ORDER BY HISTI1.codprod,HISTC1.data DESC) WHERE CODPROD = " + produto.getCodigo() + "; \n");


        StringBuilder itensAdicionaisFiltro = new StringBuilder();
        User usuario = App.getUsuario();
        if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor)
                || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)
                || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao)
                ) {

            itensAdicionaisFiltro.append(" AND (");

            // The access filter is built exactly as in get(String), AND-joined under the admin
            // restriction and OR-joined otherwise. It lands inside the subselect, where the
            // MXSPRODUT columns are in scope.
            if(App.getPedido() != null && App.getPedido().getConfiguracoes() != null && App.getPedido().getConfiguracoes().isRestringirAcessosAdmin()) {

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor))
                    itensAdicionaisFiltro.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ", (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "AND" : ""), usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ", ( usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "AND" : ""), usuario.getId()));

            }else {

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor))
                    itensAdicionaisFiltro.append(String.format(" MXSPRODUT.CODFORNEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 2) ", usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3) ", (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) ? "OR" : ""), usuario.getId()));

                if(usuario.getAcessoEntidades().contains(User.AcessoEntidade.Secao))
                    itensAdicionaisFiltro.append(String.format(" %s MXSPRODUT.CODSEC IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 4) ", ( usuario.getAcessoEntidades().contains(User.AcessoEntidade.Fornecedor) || usuario.getAcessoEntidades().contains(User.AcessoEntidade.Departamento) ? "OR" : ""), usuario.getId()));

            }

            itensAdicionaisFiltro.append(") ");
        }

        command.setCommandText(sb.toString().replace("{VADITIONALPARAM}", itensAdicionaisFiltro.toString()));
        DataReader reader = this.DBManager().getDbReader(command.getCommandText());

        List<selratia.android.Entity.Sugestao> sugestoes = new ArrayList<selratia.android.Entity.Sugestao>();
        reader.moveToFirst();

        while (reader.Read()) {
            boolean isItemExiste = false;
            for (selratia.android.Entity.Sugestao item : sugestoes) {
                if (item.codProduto.equals(reader.getString("CODPROD"))) {
                    // Same three-entry cap as in get(String); with a single product, only one
                    // suggestion is ever created.
                    if (item.quantidades.size() < 3) {
                        item.quantidades.add(reader.getInt("QT"));
                        item.datas.add(reader.getString("DATA"));
                    }
                    isItemExiste = true;
                    break;
                }
            }
            if (!isItemExiste) {
                selratia.android.Entity.Sugestao sugestao = new selratia.android.Entity.Sugestao();
                sugestao.descricaoProduto = reader.getString("descricao");
                sugestao.codProduto = reader.getString("codprod");
                sugestao.quantidades.add(reader.getInt("qt"));
                sugestao.datas.add(reader.getString("data"));
                sugestao.codigoFornecedor = String.valueOf(reader.getInt("codfornec"));
                sugestao.fornecedor = reader.getString("fornecedor");
                sugestao.embalagem = reader.getString("embalagemprod");
                sugestao.estoque = reader.getInt("estoque");
                sugestoes.add(sugestao);
            }
        }
        reader.close();

        List<selratia.android.Entity.Sugestao> sugestoesComQuantiodadeRequerida = new ArrayList<selratia.android.Entity.Sugestao>();

        for (selratia.android.Entity.Sugestao item : sugestoes) {
            // The result is empty unless the product appears in at least three rows within the
            // window.
            if (item.quantidades.size() >= qtdUltimoPedido) {
                sugestoesComQuantiodadeRequerida.add(item);
            }
        }

        for (selratia.android.Entity.Sugestao item : sugestoesComQuantiodadeRequerida) {
            Collections.reverse(item.quantidades);
            Collections.reverse(item.datas);
        }

        return sugestoesComQuantiodadeRequerida;

    }
}
