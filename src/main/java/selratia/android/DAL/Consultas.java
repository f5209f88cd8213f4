/*
 * Reads sales-policy and customer data from the local database and maps each result row into
 * entity objects. Nearly every method follows one path: take SQL text from SQLConsultas, fill
 * placeholder tokens such as {VADITIONALPARAMS} with extra clauses, bind named parameters on a
 * fresh DataCommand from DBManager(), then walk a DataReader and close it. Several methods read
 * shared state from App: the logged-in user for access filters and the open order for customer,
 * product and quantity data. A PoliticaBrindeex is built in stages: carregarPoliticaBrindeex loads
 * the header, then separate calls fill its prizes, validations, restrictions and group items, and
 * carregarItensDoGrupo needs carregarValidacoessBrindeex to have run first.
 */
package selratia.android.DAL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.Consultas.PoliticaDescontoQuantidade;
import selratia.android.Entity.Consultas.PoliticaPrecoFixo;
import selratia.android.Entity.Consultas.RestricaoBrindeex;
import selratia.android.Entity.Filial;
import selratia.android.Entity.GenericObjectBrindeex;
import selratia.android.Entity.ItemGrupoDeCampanha;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Praca;
import selratia.android.Entity.Produto;
import selratia.android.Entity.RamoAtividade;
import selratia.android.Entity.Representante;
import selratia.android.Entity.Supervisor;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLConsultas;

/**
 * Declares no fields. Each method gets its own command and closes its reader before returning, so
 * calls depend on one another only where a later loader reads lists that an earlier one filled on
 * the same policy object.
 */
public class Consultas extends DataAccessLayerBase {

    public Consultas() {}

    /**
     * Returns one PoliticaPrecoFixo per row, or an empty list when nothing matches. The product is
     * always set. Client, representative, praca, supervisor, branch and activity are set only when
     * their code column is non-null, so callers must check those for null.
     */
    public List<PoliticaPrecoFixo> listaPoliticasPrecoFixo()
    {
        // The returned list is the norvavan ArrayList imported above, not java.util.ArrayList, and
        // the other list methods in this class do the same.
        List<PoliticaPrecoFixo> list = new ArrayList<>();

        String sql = SQLConsultas.ListarPoliticasPrecoFixo();
        DataCommand cmd = DBManager().GetCommand();
        User usuario = App.getUsuario();
        StringBuilder vaditionalParams = new StringBuilder();

        // Both parameters are bound even when the region clause below is not added, because that
        // clause refers to :CODUSUARIO.
        cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, usuario.getId());
        cmd.Parameters.add("CODUSUR", DataParameter.DataType.NUMBER, usuario.getRcaId());

        // When the user's access list includes Regiao, rows are limited to regions listed for the
        // user in MXSACESSOENTIDADES, or to rows with no region. Otherwise the token becomes an
        // empty string and no region filter applies.
        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Regiao)) {
            vaditionalParams.append("  AND (MXSPRECOPROM.NUMREGIAO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = :CODUSUARIO AND CODENTIDADE = 1) OR MXSPRECOPROM.NUMREGIAO IS NULL)");
        }

        // The token must be replaced before setCommandText, or it would stay in the SQL text.
        sql = sql.replace("{VADITIONALPARAMS}", vaditionalParams.toString());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);

        // Each call to Read advances one row. The loop ends on the first false, so an empty result
        // skips the body and returns an empty list.
        while (dr.Read())
        {
            PoliticaPrecoFixo politica = new PoliticaPrecoFixo();
            politica.setCodigo(dr.getInt("codprecoprom"));
            politica.setInicioVigencia(dr.getDate("dtiniciovigencia"));
            politica.setTerminoVigencia(dr.getDate("dtfimvigencia"));
            politica.setPrecoFixo(dr.getDouble("precofixo"));
            politica.setProduto(new Produto());
            politica.getProduto().setCodigo(dr.getInt("codprod"));
            politica.getProduto().setDescricao(dr.getString("descricao"));

            // Optional links are tested with isNull before they are read, so a row without a
            // client leaves getCliente() null instead of holding a Cliente with default values.
            if (!dr.isNull("codcli"))
            {
                politica.setCliente(new Cliente());
                politica.getCliente().setCodigo(dr.getInt("codcli"));
                politica.getCliente().setNome(dr.getString("cliente"));
            }

            if (!dr.isNull("codusur"))
            {
                politica.setRepresentante(new Representante());
                politica.getRepresentante().setCodigo(dr.getInt("codusur"));
                politica.getRepresentante().setNome(dr.getString("rca"));
            }

            if (!dr.isNull("codpraca"))
            {
                politica.setPraca(new Praca());
                politica.getPraca().setCodigo(dr.getInt("codpraca"));
                politica.getPraca().setDescricao(dr.getString("praca"));
            }

            if (!dr.isNull("codsupervisor"))
            {
                politica.setSupervisor(new Supervisor());
                politica.getSupervisor().setCodigo(dr.getInt("codsupervisor"));
                politica.getSupervisor().setNome(dr.getString("supervisor"));
            }

            if (!dr.isNull("codfilial"))
            {
                politica.setFilial(new Filial());
                // The branch code is read as a string, unlike the numeric codes around it, because
                // Filial.setCodigo takes the text form.
                politica.getFilial().setCodigo(dr.getString("codfilial"));
                politica.getFilial().setNome(dr.getString("filial"));
            }

            if (!dr.isNull("codativ"))
            {
                politica.setRamoAtividade(new RamoAtividade());
                politica.getRamoAtividade().setCodigo(dr.getInt("codativ"));
                politica.getRamoAtividade().setDescricao(dr.getString("ramoatividade"));
            }

            list.add(politica);
        }
        dr.close();

        return list;
    }

    /**
     * Uses the same pattern as the fixed-price list, but with two region tokens: one filters the
     * quantity-discount table and the other filters the discount table. Only praca and branch are
     * optional links here.
     */
    public List<PoliticaDescontoQuantidade> listaPoliticasDescQuantidade()
    {
        List<PoliticaDescontoQuantidade> list = new ArrayList<>();

        String sql = SQLConsultas.ListarPoliticasDescQuantidade();
        StringBuilder vaditionalParamsDescQT = new StringBuilder();
        StringBuilder vaditionalParams = new StringBuilder();
        User usuario = App.getUsuario();

        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, usuario.getId());
        cmd.Parameters.add("CODUSUR", DataParameter.DataType.NUMBER, usuario.getRcaId());

        if (usuario.getAcessoEntidades().contains(User.AcessoEntidade.Regiao)) {
            vaditionalParamsDescQT.append("  AND (mxsdescquant.NUMREGIAO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = :CODUSUARIO AND CODENTIDADE = 1) OR mxsdescquant.NUMREGIAO IS NULL)");
            vaditionalParams.append("  AND (MXSDESCONTO.NUMREGIAO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = :CODUSUARIO AND CODENTIDADE = 1) OR MXSDESCONTO.NUMREGIAO IS NULL)");
        }

        // Both tokens are replaced even when empty, so no placeholder is left. The shorter name
        // ends in a closing brace and so never matches inside the longer one, which means the
        // order of the two replaces does not matter.
        sql = sql.replace("{VADITIONALPARAMSDESCQT}", vaditionalParamsDescQT.toString());
        sql = sql.replace("{VADITIONALPARAMS}", vaditionalParams.toString());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read())
        {
            PoliticaDescontoQuantidade politica = new PoliticaDescontoQuantidade();
            politica.setCodigo(dr.getInt("coddesconto"));
            // Start and end dates use getDateOrNull, so an open-ended policy keeps null dates,
            // while the fixed-price list above uses getDate.
            politica.setDataInicio(dr.getDateOrNull("dtinicio"));
            politica.setDataTermino(dr.getDateOrNull("dtfim"));
            politica.setQtdeInicio(dr.getDouble("iniciointervalo"));
            politica.setQtdeTermino(dr.getDouble("fimintervalo"));
            politica.setPercDesconto(dr.getDouble("percdesc"));
            politica.setProduto(new Produto());
            politica.getProduto().setCodigo(dr.getInt("codprod"));
            politica.getProduto().setDescricao(dr.getString("descricao"));

            if (!dr.isNull("codpraca"))
            {
                politica.setPraca(new Praca());
                politica.getPraca().setCodigo(dr.getInt("codpraca"));
                politica.getPraca().setDescricao(dr.getString("praca"));
            }

            if (!dr.isNull("codfilial"))
            {
                politica.setFilial(new Filial());
                politica.getFilial().setCodigo(dr.getString("codfilial"));
                politica.getFilial().setNome(dr.getString("filial"));
            }

            list.add(politica);
        }
        dr.close();

        return list;
    }

    /**
     * Lists gift campaigns for the current user and binds only CODUSUARIO. No token is replaced,
     * so the SQL runs exactly as SQLConsultas returns it.
     */
    public List<PoliticaBrinde> listaPoliticasBrindes()
    {
        List<PoliticaBrinde> list = new ArrayList<>();

        String sql = SQLConsultas.ListarPoliticasBrindes();
        DataCommand cmd = DBManager().GetCommand();

        // The text is set before the parameter is bound. Both only need to be in place before
        // getDbReader runs.
        cmd.setCommandText(sql);

        cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read())
        {
            // Each row becomes one campaign with a single gift product. Tipo and the quantity
            // totals are not read here; carregarPoliticaBrindeHeader loads them.
            PoliticaBrinde politica = new PoliticaBrinde();
            politica.setCodigo(dr.getInt("codigo"));
            politica.setDescricao(dr.getString("campanha"));
            politica.setDataInicio(dr.getDateOrNull("dtinicio"));
            politica.setDataFim(dr.getDateOrNull("dtfim"));
            politica.setObs1(dr.getString("obs1"));
            politica.setObs2(dr.getString("obs2"));
            politica.setBrinde(new Produto());
            politica.getBrinde().setCodigo(dr.getInt("codprod"));
            politica.getBrinde().setDescricao(dr.getString("descricao"));
            list.add(politica);
        }
        dr.close();

        return list;
    }

    /**
     * Returns null when no row matches the code. If several rows come back, each builds a new
     * object and the last row read is returned. It reads the type and quantity columns that the
     * list version leaves out.
     */
    public PoliticaBrinde carregarPoliticaBrindeHeader(long codigo)
    {
        String sql = SQLConsultas.CarregarPoliticasBrindesHeader();
        DataCommand cmd = DBManager().GetCommand();
        // The parameter name includes its leading colon here, while the list methods above use
        // bare names such as CODUSUARIO.
        cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigo);
        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);
        PoliticaBrinde politica = null;

        while (dr.Read())
        {
            politica = new PoliticaBrinde();
            politica.setCodigo(dr.getInt("codigo"));
            politica.setDescricao(dr.getString("campanha"));
            politica.setDataInicio(dr.getDateOrNull("dtinicio"));
            politica.setDataFim(dr.getDateOrNull("dtfim"));
            politica.setObs1(dr.getString("obs1"));
            politica.setObs2(dr.getString("obs2"));
            politica.setTipo(dr.getString("tipocampanha"));
            politica.setTipoCampanha(dr.getString("destipocampanha"));
            politica.setQuantidadeTotal(dr.getInt("qttotvenda"));
            politica.setQuantidadeBrinde(dr.getInt("qtbrinde"));

            politica.setBrinde(new Produto());
            politica.getBrinde().setCodigo(dr.getInt("codprod"));
            politica.getBrinde().setDescricao(dr.getString("descricao"));
        }

        dr.close();

        return politica;
    }

    /**
     * Needs a non-null PoliticaBrinde whose code is set, such as the one returned by
     * carregarPoliticaBrindeHeader. The items are inner-class instances bound to that policy, but
     * they are returned in a separate list and never attached to it.
     */
    public List<PoliticaBrinde.PoliticaBrindesItem> CarregarPoliticaBrindeItens(PoliticaBrinde politica)
    {
        List<PoliticaBrinde.PoliticaBrindesItem> listaItens = new ArrayList<>();

        String sql = SQLConsultas.CarregarPoliticasBrindesDetail();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, politica.getCodigo());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read())
        {
            // PoliticaBrindesItem is an inner class, so it has to be created through the policy
            // instance with politica.new.
            PoliticaBrinde.PoliticaBrindesItem item = politica.new PoliticaBrindesItem();
            item.setCodigo(dr.getInt("codprod"));
            item.setDescricao(dr.getString("descricao"));
            item.setQuantidade(dr.getDouble("qt"));
            listaItens.add(item);
        }
        dr.close();

        return listaItens;
    }

    /**
     * Groups contact rows into clients. Each row yields one ContatoCliente, and consecutive rows
     * with the same client code in column 0 share one Cliente. For example, client codes 10, 10,
     * 20, 10 give three entries: client 10 with two contacts, client 20, and client 10 again with
     * one contact. orderBy 0 sorts by contact name and 1 by days remaining; any other value adds
     * no ORDER BY.
     */
    public List<Cliente> carregarClientesAniversariantes(Date dataInicio, Date dataFim, int orderBy)
    {
        List<Cliente> list = new ArrayList<>();
        List<Integer> controleList = new ArrayList<>();

        StringBuilder vaditionalParams = new StringBuilder();
        switch (orderBy) {
            case 0:
                vaditionalParams.append(" ORDER BY NOMECONTATO ");
                break;
            case 1:
                vaditionalParams.append(" ORDER BY DIASFALTAM ");
                break;
        }

        String sql = SQLConsultas.CarregarAniversariantes();
        DataCommand cmd = DBManager().GetCommand();
        // Both bounds are bound as DATETIME. The date range logic itself lives in the
        // CarregarAniversariantes SQL.
        cmd.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, dataInicio);
        cmd.Parameters.add(":datafim", DataParameter.DataType.DATETIME, dataFim);

        sql = sql.replace("{VADITIONALPARAMS}", vaditionalParams.toString());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read())
        {
            // A new Cliente is created only to serve as the enclosing instance of the inner
            // ContatoCliente. The contact is attached later to whichever client owns the row.
            Cliente.ContatoCliente contato = new Cliente().new ContatoCliente();

            // Columns are read by position, so this mapping depends on the select order of
            // CarregarAniversariantes: 0 client code, 1 name, 2 contact name, 3 birth date, 4
            // network code, 8 role, 9 type, 10 trade name, 11 phone.
            contato.setNome(dr.getString(2));
            contato.setDataNascimento(dr.getDate(3));
            contato.setCargo(dr.getString(8));
            contato.setTipo(dr.getString(9));
            contato.setTelefone(dr.getString(11));

            // controleList and list grow together. Only adjacent rows of the same client are
            // merged, so the entries keep the query's order.
            if (controleList.isEmpty() || controleList.get(controleList.size() - 1) != dr.getInt(0))
            {
                // The client code is recorded so the next row can be compared with it. This list
                // stays the same length as list, so its last entry always belongs to the last
                // Cliente added.
                controleList.add(dr.getInt(0));

                Cliente cliente = new Cliente();

                cliente.setCodigo(dr.getInt(0));
                cliente.setNome(dr.getString(1));
                cliente.setCodigoRede(dr.getInt(4));
                cliente.setFantasia(dr.getString(10));

                List<Cliente.ContatoCliente> contatos = new ArrayList<>();
                contatos.add(contato);

                cliente.setContatos(contatos);
                list.add(cliente);
            }
            else
            {
                // The row belongs to the client added last, so its contact is appended to the
                // contact list that the branch above created for that client.
                Cliente cliente = list.get(list.size() - 1);
                cliente.getContatos().add(contato);
            }
        }
        dr.close();

        return list;
    }

    /**
     * Loads the contacts of one client by code. A throwaway Cliente serves as the enclosing
     * instance for each inner ContatoCliente. It reads columns by name, unlike the positional
     * reads above, and does not set a phone.
     */
    public List<Cliente.ContatoCliente> carregarContatosAniversariantes(int codigoCliente)
    {
        List<Cliente.ContatoCliente> list = new ArrayList<>();
        Cliente cliente = new Cliente();

        String sql = SQLConsultas.CarregarAniversariantesContatos();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codigoCliente);

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read())
        {
            Cliente.ContatoCliente contato = cliente.new ContatoCliente();
            contato.setNome(dr.getString("NOMECONTATO"));
            contato.setDataNascimento(dr.getDate("DATAANIVERSARIO"));
            contato.setCargo(dr.getString("CARGO"));
            contato.setTipo(dr.getString("TIPOCONTATO"));

            list.add(contato);
        }
        dr.close();

        return list;
    }

    /**
     * Works in two passes. First it reads all restrictions and keeps those of tipo F that have a
     * non-null codigoa. For each of these it runs a count against mxsacessodados to decide whether
     * that campaign is excluded. Then it lists campaigns with the excluded codbrex values filtered
     * out and the database date placed in the SQL.
     */
    public List<PoliticaBrindeex> listarPoliticasBrindeex() {
        List<String> restricoesExcluidas = new ArrayList<>();
        List<RestricaoBrindeex> list = new ArrayList<>();

        String restricoesSQL = SQLConsultas.CarregarRestricoes();
        DataCommand cmd = DBManager().GetCommand();

        cmd.setCommandText(restricoesSQL);
        DataReader dr = DBManager().getDbReader(cmd);

        // The restriction reader must be closed before the loop below issues its own commands,
        // which is why the rows are first collected into list.
        while(dr.Read()){
            RestricaoBrindeex restricao = new RestricaoBrindeex();

            restricao.setCodBrex(dr.getInt("codbrex"));
            restricao.setValidacao(dr.getString("validacao"));

            restricao.setCodigo(dr.getInt("codigo"));
            // codigoa holds a comma-separated list of codes that formatString later turns into a
            // quoted IN list, so it is read as nullable text.
            restricao.setCodigoa(dr.getStringOrNull("codigoa"));

            restricao.setTipo(dr.getStringOrNull("tipo"));
            // Only restrictions of tipo "F" that name a branch take part in the exclusion pass. Rows
            // with a null tipo or codigoa are skipped instead of failing on equals or split.
            if (restricao.getTipo() != null && restricao.getTipo().equals("F") && restricao.getCodigoa() != null){
                list.add(restricao);
            }
        }
        dr.close();

        // For validacao E, the campaign is dropped when mxsacessodados has no coddados 6 row whose
        // chavedados is in codigoa. For P, it is dropped when every such row is in codigoa, so the
        // NOT IN count is zero. Any other validacao value leaves the campaign in.
        for (RestricaoBrindeex item : list) {
            cmd.Parameters.clear();
            boolean excluirBrindex = false;

            if (item.getValidacao().equals("E")) {
                // For example, codigoa "3,7" gives the clause chavedados in ('3','7').
                String validationSql = "select count(chavedados) from mxsacessodados where coddados = 6 and chavedados in (" + formatString(item.getCodigoa()) + ")";
                cmd = DBManager().GetCommand();
                cmd.setCommandText(validationSql);
                // Only a count of exactly zero marks the campaign for exclusion. Any matching row
                // keeps it.
                if (cmd.ExecuteScalarInteger() == 0) {
                    excluirBrindex = true;
                }
            } else if (item.getValidacao().equals("P")) {
                String validationSql = "select count(chavedados) from mxsacessodados where coddados = 6 and chavedados not in (" + formatString(item.getCodigoa()) + ")";
                cmd = DBManager().GetCommand();
                cmd.setCommandText(validationSql);
                if (cmd.ExecuteScalarInteger() == 0) {
                    excluirBrindex = true;
                }
            }

            if (excluirBrindex) {
                // The code is stored as text so it can go through formatString when the NOT IN
                // list is built. Two restrictions on the same campaign add it twice, which the NOT
                // IN list tolerates.
                restricoesExcluidas.add(String.valueOf(item.getCodBrex()));
            }
        }

        List<PoliticaBrindeex> politicas = new ArrayList<>();

        String sql = SQLConsultas.ListarPoliticasBrindeex();
        DataCommand command = DBManager().GetCommand();

        // With no exclusions the token is removed entirely, so no empty NOT IN clause is produced.
        if (restricoesExcluidas.isEmpty()) {
            sql = sql.replace("{RESTRICOES}", "");
        } else {
            // For example, excluded codes 5 and 9 build "AND MXSBRINDEEX.codbrex not in ('5','9')"
            // once the trailing comma is removed.
            StringBuilder restricoes = new StringBuilder();
            restricoes.append("AND MXSBRINDEEX.codbrex not in (");
            for (String item : restricoesExcluidas) {
                restricoes.append(formatString(item));
                restricoes.append(",");
            }
            restricoes.deleteCharAt(restricoes.length() - 1); // Remove a última vírgula
            restricoes.append(")");

            sql = sql.replace("{RESTRICOES}", restricoes.toString());
        }

        // The current date comes from DBManager().GetDateTime(), formatted as yyyy-MM-dd and
        // written into the SQL text, for example 2-digit month and day padded with zeros. It is
        // not bound as a parameter.
        sql = sql.replace("{DATA_ATUAL}", new SimpleDateFormat("yyyy-MM-dd").format(DBManager().GetDateTime()));

        command.setCommandText(sql);

        // A separate command and reader are used for the campaign list, so nothing is left over
        // from the counting commands above.
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read())
        {
            PoliticaBrindeex politica = new PoliticaBrindeex();
            politica.setCodBrex(reader.getInt("codbrex"));
            politica.setDescricao(reader.getString("descricao"));
            politica.setDtInicio(reader.getDateOrNull("dtinicio"));
            politica.setDtFim(reader.getDateOrNull("dtfim"));
            // Each flag is true only for an exact "S". Null or any other text gives false. The
            // same mapping appears in the two other campaign loaders.
            politica.setMovCCRca(reader.getStringOrNull("movccrca") != null && reader.getStringOrNull("movccrca").equals("S"));
            politica.setAcumulativa(reader.getStringOrNull("acumulativa") != null && reader.getStringOrNull("acumulativa").equals("S"));
            politica.setQtMaxBrindes(reader.getDouble("qtmaxbrindes"));
            politica.setUsaAlienacao(reader.getStringOrNull("usaalienacao") != null && reader.getStringOrNull("usaalienacao").equals("S"));
            politica.setAbaterDevolucao(reader.getStringOrNull("abaterdev") != null && reader.getStringOrNull("abaterdev").equals("S"));
            politicas.add(politica);
        }
        reader.close();

        return politicas;
    }

    /**
     * Wraps each comma-separated value in single quotes for an SQL IN list, so "1,2" becomes
     * "'1','2'". Values are not trimmed, so spaces next to commas stay inside the quotes.
     * String.split drops trailing empty pieces, so "1,2," gives the same result as "1,2".
     */
    public final String formatString(String input) {
        String[] values = input.split(",");
        StringBuilder newFormat = new StringBuilder();
        for (int i = 0; i < values.length ; i++) {
             newFormat.append("'"+values[i]+"',");
          }
        return newFormat.substring(0,newFormat.length()-1);
    }

    /**
     * Unlike carregarPoliticaBrindeHeader, this never returns null. With no matching row it
     * returns a new PoliticaBrindeex whose fields keep their defaults, and with several rows the
     * last row's values win. Prizes, validations and restrictions are filled by the separate
     * loaders below.
     */
    public PoliticaBrindeex carregarPoliticaBrindeex(int codBrindeEx)
    {
        String sql = SQLConsultas.CarregarPoliticaBrindeex();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":codbrex", DataParameter.DataType.NUMBER, codBrindeEx);
        cmd.setCommandText(sql);

        // The object is created before reading, which is why an unmatched code still yields a
        // non-null result.
        PoliticaBrindeex politica = new PoliticaBrindeex();

        DataReader reader = DBManager().getDbReader(cmd);
        while (reader.Read())
        {
            politica.setCodBrex(reader.getInt("codbrex"));
            politica.setDescricao(reader.getString("descricao"));
            politica.setDtInicio(reader.getDateOrNull("dtinicio"));
            politica.setDtFim(reader.getDateOrNull("dtfim"));
            politica.setMovCCRca(reader.getStringOrNull("movccrca") != null && reader.getStringOrNull("movccrca").equals("S"));
            politica.setAcumulativa(reader.getStringOrNull("acumulativa") != null && reader.getStringOrNull("acumulativa").equals("S"));
            politica.setQtMaxBrindes(reader.getDouble("qtmaxbrindes"));
            politica.setUsaAlienacao(reader.getStringOrNull("usaalienacao") != null && reader.getStringOrNull("usaalienacao").equals("S"));
            politica.setAbaterDevolucao(reader.getStringOrNull("abaterdev") != null && reader.getStringOrNull("abaterdev").equals("S"));
        }
        reader.close();

        return politica;
    }

    /**
     * Replaces the policy's prize list and fills it from ListarBrindeexPremios. When the
     * INFORMAR_QUANTIDADES_BRINDES setting is on and an order is open, the query also joins the
     * validation and packaging tables. It then keeps validations tied to the order's products, or
     * to their suppliers, sections, departments or main products. Each prize is kept only if the
     * ordered quantity of its validation product lies within vlmin and vlmax.
     */
    public void carregarPremiosBrindeex(PoliticaBrindeex politica)
    {
        // Both conditions are needed, because the branch below reads App.getPedido() and its
        // items. The setting defaults to false when it is absent.
        boolean mostrarPorQuantidade = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INFORMAR_QUANTIDADES_BRINDES", false) && App.getPedido() != null;

        StringBuilder vaditionalParams  = new StringBuilder();
        StringBuilder vaditionalParams2 = new StringBuilder();
        StringBuilder vaditionalParams3 = new StringBuilder();
        StringBuilder vaditionalParams4 = new StringBuilder();

        // The list is rebuilt on every call, so prizes from an earlier call on the same policy are
        // discarded.
        politica.setListPremio(new java.util.ArrayList<>());

        String sql = SQLConsultas.ListarBrindeexPremios();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":codbrex", DataParameter.DataType.NUMBER, politica.getCodBrex());

        if (mostrarPorQuantidade) {
            vaditionalParams3.append(",ifnull(mxsbrindeexvalidacoes.codauxiliar, 0) as codauxiliar, mxsbrindeexvalidacoes.vlmin, mxsbrindeexvalidacoes.vlmax, mxsbrindeexvalidacoes.codigo as prodvalidacao, ifnull(mxsembalagem.qtunit, 0) as qtunit");
            vaditionalParams2.append("INNER JOIN mxsbrindeexvalidacoes ON mxsbrindeexvalidacoes.codbrex = p.codbrex and p.gruporegra = mxsbrindeexvalidacoes.gruporegra");
            vaditionalParams4.append("INNER JOIN mxsembalagem ON mxsembalagem.codprod = p.codprod and mxsembalagem.codauxiliar = p.codauxiliar");

            // The order items are copied and their codes joined with commas. For example, codes
            // 101 and 205 give "101,205", which is used in every IN list below.
            List<ProdutoBase> itens = new java.util.ArrayList<>(App.getPedido().getListProdutoBase());
            List<String> codigosItensPedido = new java.util.ArrayList<>();

            for (int i = 0; i < itens.size(); i++) {
                codigosItensPedido.add(String.valueOf(itens.get(i).getCodigo()));
            }

            String itensString = String.join(",", codigosItensPedido);

            // The parenthesis opened here is closed by the append after the alternatives, so all
            // the alternatives form one group after AND.
            vaditionalParams.append(" AND (mxsbrindeexvalidacoes.codigo IN (" + itensString + ")");
            // Constroi a validação para ver se os item do filtro pertence ao fornecedor
            vaditionalParams.append(" || (mxsbrindeexvalidacoes.tipo = 'F' AND mxsbrindeexvalidacoes.codigo IN ( select DISTINCT codfornec from mxsprodut where mxsprodut.codprod in (" + itensString + ")) ) ");
            // Validação para ver se os item do filtro pertence a seção
            vaditionalParams.append(" || (mxsbrindeexvalidacoes.tipo = 'S' AND mxsbrindeexvalidacoes.codigo IN ( select DISTINCT CODSEC from mxsprodut where mxsprodut.codprod in (" + itensString + ")) ) ");
            // Validação para ver se os item do filtro pertence ao departamento
            vaditionalParams.append(" || (mxsbrindeexvalidacoes.tipo = 'D' AND mxsbrindeexvalidacoes.codigo IN ( select DISTINCT CODEPTO from mxsprodut where mxsprodut.codprod in (" + itensString + ")) ) ");
            // Validação para ver se os item do filtro pertence ao CODPRODPRINC
            vaditionalParams.append(" || (mxsbrindeexvalidacoes.tipo = 'PP' AND mxsbrindeexvalidacoes.codigo IN ( select DISTINCT CODPRODPRINC from mxsprodut where mxsprodut.codprod in (" + itensString + ")) ) ");
            vaditionalParams.append(") \n");
        }

        // Without the setting all four tokens become empty strings. None of the names matches
        // inside another, because each ends with a brace, so the replace order does not change the
        // result.
        sql = sql.replace("{VADITIONALPARAMS}", vaditionalParams.toString());
        sql = sql.replace("{VADITIONALPARAMS2}", vaditionalParams2.toString());
        sql = sql.replace("{VADITIONALPARAMS3}", vaditionalParams3.toString());
        sql = sql.replace("{VADITIONALPARAMS4}", vaditionalParams4.toString());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read())
        {
            // Each prize is an inner-class instance of the policy. It is added to the policy's
            // list below only if it passes the quantity check, when that check applies.
            PoliticaBrindeex.PoliticaBrindeexPremio premio = politica.new PoliticaBrindeexPremio();
            premio.setCodBrex(dr.getInt("codbrex"));
            premio.setCodProd(dr.getInt("CODPROD"));
            premio.setDescricaoProd(dr.getStringOrNull("descricao"));
            premio.setDataInicio(dr.getDate("dtinicio"));
            premio.setDataFim(dr.getDate("dtfim"));
            premio.setBrindeDescricao(dr.getString("descricaobrinde"));
            premio.setQt(dr.getDouble("qt"));
            premio.setGrupoRegra(dr.getInt("GRUPOREGRA"));
            // Null numeric columns fall back to 0 and null flags to false, so a missing maximum
            // reads as 0 rather than as no limit.
            premio.setQtMaxBrindes(dr.getDoubleOrNull("QTMAXBRINDES") != null ? dr.getDoubleOrNull("QTMAXBRINDES") : 0);
            premio.setQtBrindesDisp(dr.getDoubleOrNull("QTBRINDESDISP") != null ? dr.getDoubleOrNull("QTBRINDESDISP") : 0);
            premio.setAceitaMultiplo(dr.getStringOrNull("ACEITAMULTIPLO") != null && dr.getStringOrNull("ACEITAMULTIPLO").equals("S"));
            premio.setQtMaxMultiplo(dr.getIntOrNull("QTMAXMULTIPLO") != null ? dr.getIntOrNull("QTMAXMULTIPLO") : 0);
            premio.setSubstBrindePorSimilar(dr.getStringOrNull("SUBSTBRINDEPORSIMILAR") != null && dr.getStringOrNull("SUBSTBRINDEPORSIMILAR").equals("S"));
            premio.setQtMaxBrindesCli(dr.getIntOrNull("QTMAXBRINDESCLI") != null ? dr.getIntOrNull("QTMAXBRINDESCLI") : 0);

            if (mostrarPorQuantidade) {
                // vlmax, vlmin and qtunit are selected only in this mode.
                premio.setCodauxiliar(dr.getLong("codauxiliar"));
                premio.setVlmax(dr.getDouble("vlmax"));
                premio.setVlmin(dr.getDouble("vlmin"));
                premio.setQtunit(dr.getDouble("qtunit"));

                // The select turns a null codauxiliar into 0, so the text "0" means the validation
                // is not tied to a package. Any other value is passed on as the package code that
                // must match the selected package.
                boolean isEmbalagem = !dr.getString("codauxiliar").equals("0");

                Double quantidade = obterQuantidadeProduto(dr.getInt("PRODVALIDACAO"), isEmbalagem, dr.getString("codauxiliar"));

                // A prize is added only when the order contains the validation product and the
                // quantity, converted to package units where applicable, is within the inclusive
                // range. For example, vlmin 10 and vlmax 20 keep a prize for 10 or 20 but not for
                // 21. The continue skips the unconditional add below.
                if (quantidade != null) {
                    if (premio.getVlmin() <= quantidade && premio.getVlmax() >= quantidade) {
                        politica.getListPremio().add(premio);
                    }
                }

                continue;
            }

            politica.getListPremio().add(premio);
        }
        dr.close();
    }

    /**
     * Needs an open order in App. It finds the first order item with the given product code and
     * returns its quantity, divided by the selected package's unit count when that count is
     * nonzero. It returns null when the product is not in the order, or when a package match is
     * required and the selected package's barcode text differs from codAuxiliar. For example,
     * quantity 24 with a selected package of qtUnit 12 gives 2.0.
     */
    public final Double obterQuantidadeProduto(int codProduto, boolean isEmbalagem, String codAuxiliar) {
        Pedido pedido = App.getPedido();

        for (ProdutoBase item : pedido.getListProdutoBase()) {
            // Only the first item with this code counts, so a product that appears twice in the
            // order is measured by its first line alone.
            if (item.getCodigo() == codProduto) {
                if (item.getEmbalagemSelecionada() != null) {
                    if (isEmbalagem && String.valueOf(item.getEmbalagemSelecionada().getCodBarras()).equals(codAuxiliar)){
                        // Validação pela embalagem: divide pela quantidade da embalagem (1 quando não informada)
                        double qtUnit = item.getEmbalagemSelecionada() != null && item.getEmbalagemSelecionada().getQtUnit() != 0 ? item.getEmbalagemSelecionada().getQtUnit() : 1;
                        return item.getQuantidade() / qtUnit;
                    } else if (isEmbalagem) {
                        // A validação é pela embalagem, mas a embalagem selecionada não bate
                        return null;
                    }

                    // This is reached when no package match is required. A selected package still
                    // converts the quantity into package units.
                    return item.getEmbalagemSelecionada() != null && item.getEmbalagemSelecionada().getQtUnit() != 0 ? item.getQuantidade() / item.getEmbalagemSelecionada().getQtUnit() : item.getQuantidade();
                }

                // With no selected package the raw quantity is returned. This also holds when
                // isEmbalagem is true, because the package check above runs only when a package is
                // selected.
                return item.getQuantidade();
            }
        }

        return null;
    }

   /**
    * Replaces the policy's validation list with one entry per row. A hasembalagem text other than
    * "0" marks the gift product as packaged, and null group or minimum-rule counts become 0. Must
    * run before carregarItensDoGrupo, which iterates this list.
    */
   public void carregarValidacoessBrindeex(PoliticaBrindeex politica)
    {
        politica.setListValidacoes(new java.util.ArrayList<>());

        String sql = SQLConsultas.ListarBrindeexValidacoes();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":codbrex", DataParameter.DataType.NUMBER, politica.getCodBrex());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read())
        {
            PoliticaBrindeex.PoliticaBrindeexValidacoes validacao = politica.new PoliticaBrindeexValidacoes();
            validacao.setCodBrex(dr.getInt("codbrex"));
            validacao.setTipo(dr.getString("tipo"));
            validacao.setCodigo(dr.getInt("codigo"));
            validacao.setTipoValor(dr.getString("tipovalor"));
            validacao.setVlMin(dr.getDouble("vlmin"));
            validacao.setVlMax(dr.getDouble("vlmax"));
            validacao.setProdutoBrindeIsEmbalagem(!dr.getString("hasembalagem").equals("0"));
            validacao.setGrupoRegra(dr.getIntOrNull("gruporegra") != null ? dr.getIntOrNull("gruporegra") : 0);
            validacao.setQtMinRegrasAtender(dr.getIntOrNull("qtminregrasatender") != null ? dr.getIntOrNull("qtminregrasatender") : 0);
            validacao.setGrpRegraCamp(dr.getStringOrNull("grpregracamp") != null && dr.getStringOrNull("grpregracamp").equals("S"));
            validacao.setCodauxiliar(dr.getLong("codauxiliar"));
            politica.getListValidacoes().add(validacao);
        }
        dr.close();
    }

    /**
     * Needs the validation list filled by carregarValidacoessBrindeex. For each validation it runs
     * listarItensDoGrupoDeCampanha with that validation's code and type, and appends the
     * (codgrupo, coditem) pairs to whatever item list the validation already holds. An empty
     * validation list runs no query.
     */
    public void carregarItensDoGrupo(PoliticaBrindeex politica) {
        DataCommand cmd;
        DataReader dataReader;

        for (PoliticaBrindeex.PoliticaBrindeexValidacoes validacoes : politica.getListValidacoes()) {
            // A new command per validation keeps the parameters bound in one iteration out of the
            // next.
            cmd = DBManager().GetCommand();
            String sql = SQLConsultas.listarItensDoGrupoDeCampanha();

            cmd.Parameters.add(":codigo_grupo", DataParameter.DataType.NUMBER, validacoes.getCodigo());
            cmd.Parameters.add(":tipo", DataParameter.DataType.STRING, validacoes.getTipo());

            cmd.setCommandText(sql);

            dataReader = DBManager().getDbReader(cmd);

            while (dataReader.Read()) {
                validacoes.getItensGrupoDeCampanha().add(new ItemGrupoDeCampanha(dataReader.getInt("codgrupo"), dataReader.getInt("coditem")));
            }

            dataReader.close();
        }

    }

    /**
     * Replaces the policy's restriction list with one entry per row. descricaotipo and codigoa may
     * be null, and a null gruporegra becomes 0.
     */
    public void carregarRestricoesBrindeex(PoliticaBrindeex politica)
    {

        politica.setListRestricoes(new java.util.ArrayList<>());

        String sql = SQLConsultas.ListarBrindeexRestricoes();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":codbrex", DataParameter.DataType.NUMBER, politica.getCodBrex());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read())
        {
            PoliticaBrindeex.PoliticaBrindeexRestricoes restricao = politica.new PoliticaBrindeexRestricoes();
            restricao.setCodBrex(dr.getInt("codbrex"));
            restricao.setValidacao(dr.getString("validacao"));
            restricao.setTipo(dr.getString("tipo"));
            restricao.setDescricaoTipo(dr.getStringOrNull("descricaotipo"));
            restricao.setCodigo(dr.getInt("codigo"));
            restricao.setCodigoA(dr.getStringOrNull("codigoa"));
            restricao.setGrupoRegra(dr.getIntOrNull("gruporegra") != null ? dr.getIntOrNull("gruporegra") : 0);
            politica.getListRestricoes().add(restricao);
        }
        dr.close();
    }

    /**
     * Collects the codbrex of every campaign row that matches the product and the order's region,
     * network, main client, class, client, branch, activity, praca, supervisor and user;
     * ignorarFiltros selects another query text. Returns null when no row matches. Otherwise it
     * returns the object built on the last row, which holds the full code list and the last code.
     */
    public GenericObjectBrindeex obterListaBrindeexPorProduto(Pedido pedido, int codProd, boolean ignorarFiltros) {
        List<String> lstCodBrex = new java.util.ArrayList<>();
        GenericObjectBrindeex genericObjectBrindeex = null;

        String sql = ignorarFiltros ? SQLConsultas.ListarItensBrindeexPorProdutoSemFiltros() : SQLConsultas.ListarItensBrindeexPorProduto();

        User usuario = App.getUsuario();
        DataCommand cmd = DBManager().GetCommand();
        // Every getter chain here needs a non-null link: the order needs a region, a branch and a
        // representative with a supervisor, and the client needs an activity and a praca.
        cmd.Parameters.add(":regiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());
        cmd.Parameters.add(":rede", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoRede());
        cmd.Parameters.add(":cliprinc", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoPrincipal());
        cmd.Parameters.add(":classe", DataParameter.DataType.STRING, pedido.getCliente().getClasseVenda());
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        cmd.Parameters.add(":filial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        cmd.Parameters.add(":ramo", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        cmd.Parameters.add(":praca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
        cmd.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, usuario.getId());
        cmd.Parameters.add(":supervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo());

        cmd.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read()) {
            // Each row appends to the same list and then builds a new wrapper around it, so only
            // the wrapper from the final row is returned, and it sees every code.
            lstCodBrex.add(dr.getString("codbrex"));
            genericObjectBrindeex = new GenericObjectBrindeex(lstCodBrex, dr.getString("codbrex"));
        }

        dr.close();

        return genericObjectBrindeex;
    }

    /**
     * Returns false without a query when no order is open. Otherwise it returns true only when
     * CampanhaBrindeValida gives a positive count, and a null count also gives false.
     */
    public boolean carregarPoliticaBrindeexValida(int codBrindeEx)
    {
        Pedido pedido  = App.getPedido();

        if (pedido == null) {
            return false;
        }

        boolean existeTitulo = false;

        String sql = SQLConsultas.CampanhaBrindeValida();
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":regiao", DataParameter.DataType.NUMBER, App.getPedido().getRegiao().getCodigo());
        cmd.Parameters.add(":rede", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigoRede());
        cmd.Parameters.add(":cliprinc", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigoPrincipal());
        cmd.Parameters.add(":classe", DataParameter.DataType.STRING, App.getPedido().getCliente().getClasseVenda());
        cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getCodigo());
        cmd.Parameters.add(":filial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
        cmd.Parameters.add(":ramo", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getRamoAtividade().getCodigo());
        cmd.Parameters.add(":praca", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getPraca().getCodigo());
        cmd.Parameters.add(":supervisor", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getSupervisor().getCodigo());
        cmd.Parameters.add(":codbrex", DataParameter.DataType.NUMBER, codBrindeEx);

        cmd.setCommandText(sql);

        // The scalar is kept as an Integer so the null check below can cover a query that yields
        // no value.
        Integer contador = cmd.ExecuteScalarInteger();

        if (contador != null && contador > 0) {
            existeTitulo = true;
        }

        return existeTitulo;
    }

    /**
     * Takes the result of obterListaBrindeexPorProduto. A null argument, which means no campaign
     * matched, gives an empty list without running a query.
     */
    public List<PoliticaBrindeex> listarPoliticasBrindeexPorCodigo(GenericObjectBrindeex lstCodBrex) {
        List<PoliticaBrindeex> list = new ArrayList<>();

        if (lstCodBrex == null) {
            return list;
        }

        String sql = SQLConsultas.ListarPoliticasBrindeexPorCodigo();
        DataCommand cmd = DBManager().GetCommand();

        // The {CODBREX} token is replaced with the text from getCodProdConcatenados(), and each
        // row is then mapped the same way as in listarPoliticasBrindeex.
        cmd.setCommandText(sql.replace("{CODBREX}", lstCodBrex.getCodProdConcatenados()));
        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read()) {
            PoliticaBrindeex politica = new PoliticaBrindeex();
            politica.setCodBrex(dr.getInt("codbrex"));
            politica.setDescricao(dr.getString("descricao"));
            politica.setDtInicio(dr.getDateOrNull("dtinicio"));
            politica.setDtFim(dr.getDateOrNull("dtfim"));
            politica.setMovCCRca(dr.getStringOrNull("movccrca") != null && dr.getStringOrNull("movccrca").equals("S"));
            politica.setAcumulativa(dr.getStringOrNull("acumulativa") != null && dr.getStringOrNull("acumulativa").equals("S"));
            politica.setQtMaxBrindes(dr.getDouble("qtmaxbrindes"));
            politica.setUsaAlienacao(dr.getStringOrNull("usaalienacao") != null && dr.getStringOrNull("usaalienacao").equals("S"));
            politica.setAbaterDevolucao(dr.getStringOrNull("abaterdev") != null && dr.getStringOrNull("abaterdev").equals("S"));
            list.add(politica);
        }
        dr.close();

        return list;
    }
}
