/*
 * Lists product departments for the current App order and user, and maintains their filter flag.
 * The listing methods take a SQL template from SQLDepartamentos and, when the user has the
 * department restriction, limit it to the departments that user may access. They take the ordering
 * from the ORDENAR_DEPTO setting and map each row to a DepartamentoProduto whose filter is true
 * only for "S". AtualizarFlagFiltro stores the flag as S or N, matching how the listings read
 * FILTRO.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.sql.SQLDepartamentos;

public class DepartamentosProduto extends DataAccessLayerBase {

    /**
     * Fills the SQL template by text replacement of each {placeholder}. With an order whose client
     * is set (region, sale type, filial, payment plan and cobranca too) its sale restrictions
     * apply; without one, as in the product catalogue, every department with products is listed.
     */
    public List<DepartamentoProduto> ListarDepartamentos() {

        List<DepartamentoProduto> listaMutavel = new ArrayList<DepartamentoProduto>();
        DataCommand command = this.DBManager().GetCommand();

        //Obtem o modelo do SQL, para apenas listar os departamentos.
        boolean comPedido = App.getPedido() != null && App.getPedido().getCliente() != null;
        // Needs both an order and its client; when either is missing, the catalogue template is
        // used and the order placeholders are left untouched.
        String strSql = comPedido ? SQLDepartamentos.Listar() : SQLDepartamentos.ListarAbaProdutos();

        User user = App.getUsuario();

        //Cria uma distinção na consulta, caso exista alguma restrição por departamento.
        String additionalParams = "";

        // With the department restriction, only departments listed for this user's id in
        // MXSACESSOENTIDADES under entity 3 are kept; otherwise the placeholder becomes an empty
        // string.
        if (user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
            additionalParams += String.format(" AND MXSDEPTO.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3)", user.getId());
        }

        //Adiciona os parâmetros adicionais, de verificar o acessso por departamento.
        strSql = strSql.replace("{ADITIONALPARAMS}", additionalParams);



        // {codepto} becomes a subquery of either the user's allowed department keys or every code
        // in MXSDEPTO. {ADITIONALPARAMS} has already been replaced in both cases, so it never
        // reaches SQLite as text.
        strSql = (user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento))? strSql.replace("{codepto}", String.format("  (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3)", user.getId())) :
                strSql.replace("{codepto}", "  (SELECT codepto FROM MXSDEPTO) ");

        // Values are pasted into the template text; text values such as tipofj, origemped and
        // codfilial go in exactly as returned.
        if (comPedido) {
            strSql = strSql.replace("{codcli}", String.valueOf(App.getPedido().getCliente().getCodigo()));
            strSql = strSql.replace("{codregiao}", String.valueOf(App.getPedido().getRegiao().getCodigo()));
            strSql = strSql.replace("{codusur}", String.valueOf(App.getUsuario().getCodVendedor()));
            strSql = strSql.replace("{codativ}", String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()));
            strSql = strSql.replace("{codigoSupervisor}", String.valueOf(App.getUsuario().getCodigoSupervisor()));
            strSql = strSql.replace("{tipofj}", App.getPedido().getCliente().getConfiguracoes().getTipoFJ());
            strSql = strSql.replace("{origemped}", App.getPedido().getOrigemPedido());
            strSql = strSql.replace("{fretedespacho}", App.getPedido().getFreteDespacho());
            // The sale type, filial, payment plan and cobranca are read from the order's own
            // objects, so each must be set before listing with an order.
            strSql = strSql.replace("{pcondvenda}", String.valueOf(App.getPedido().getTipoVenda().getCodigo()));

            strSql = strSql.replace("{codfilial}",  App.getPedido().getFilial().getCodigo());
            strSql = strSql.replace("{codplpag}",  String.valueOf(App.getPedido().getPlanoPagamento().getCodigo()));
            strSql = strSql.replace("{codcob}",  App.getPedido().getCobranca().getCodigo());
        }

        // When ORDENAR_DEPTO is true, departments sort by description; when it is false or unset,
        // they sort by code.
        strSql = (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_DEPTO", false))? strSql.replace("{ORDER}","ORDER BY mxsdepto.descricao") : strSql.replace("{ORDER}","ORDER BY mxsdepto.codepto");
        command.setCommandText(strSql);

        DataReader reader = this.DBManager().getDbReader(command);

        while (reader.Read()) {

            DepartamentoProduto departamento = new DepartamentoProduto();
            departamento.setCodigo(reader.getInt("CODEPTO"));
            departamento.setNome(reader.getString("DESCRICAO"));
            // FILTRO "S" marks the department as filtered; any other text leaves it unfiltered.
            departamento.setFiltro(reader.getString("FILTRO").equals("S"));
            listaMutavel.add(departamento);

        }

        reader.close();

        return listaMutavel;
    }

    /**
     * Applies the same user department restriction and ordering as ListarDepartamentos and fills
     * no order values. The filial and sale type are bound as parameters instead of being pasted
     * into placeholders.
     */
    public List<DepartamentoProduto> listarDepartamentosVendaBonificada(String codfilial, int codtipovenda) {

        List<DepartamentoProduto> listaMutavel = new ArrayList<DepartamentoProduto>();
        DataCommand command = this.DBManager().GetCommand();

        //Obtem o modelo do SQL, para apenas listar os departamentos.
        String strSql = SQLDepartamentos.ListarDepartamentosVendaBonificada();

        User user = App.getUsuario();

        //Cria uma distinção na consulta, caso exista alguma restrição por departamento.
        String additionalParams = "";

        if (user.getAcessoEntidades().contains(User.AcessoEntidade.Departamento)) {
            additionalParams += String.format(" AND MXSDEPTO.CODEPTO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 3)", user.getId());
        }

        //Adiciona os parâmetros adicionais, de verificar o acessso por departamento.
        strSql = strSql.replace("{ADITIONALPARAMS}", additionalParams);

        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial);
        command.Parameters.add(":codtipovenda", DataParameter.DataType.NUMBER, codtipovenda);

        // Same ordering rule as the full listing: by description when ORDENAR_DEPTO is true, by
        // code otherwise.
        strSql = (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_DEPTO", false))? strSql.replace("{ORDER}","ORDER BY mxsdepto.descricao") : strSql.replace("{ORDER}","ORDER BY mxsdepto.codepto");

        command.setCommandText(strSql);

        DataReader reader = this.DBManager().getDbReader(command);

        while (reader.Read()) {

            DepartamentoProduto departamento = new DepartamentoProduto();
            departamento.setCodigo(reader.getInt("CODEPTO"));
            departamento.setNome(reader.getString("DESCRICAO"));
            departamento.setFiltro(reader.getString("FILTRO").equals("S"));
            listaMutavel.add(departamento);

        }

        reader.close();

        return listaMutavel;
    }

    /**
     * True when the restriction count for the given filial and sale type is above 0.
     */
    public boolean verificaExistenciaRestricao(String codfilial, int codtipovenda) {

        DataCommand command = this.DBManager().GetCommand();

        //Obtem o SQL que verifica se existe restrição de departamentos.
        String strSql = SQLDepartamentos.verificaExistenciaRestricao();

        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial);
        command.Parameters.add(":codtipovenda", DataParameter.DataType.NUMBER, codtipovenda);

        command.setCommandText(strSql);

        return command.ExecuteScalarInteger() > 0;
    }

    /**
     * Stores the flag as "S" or "N", the same values the listings turn back into a boolean. A null
     * marcado throws when it is unboxed.
     */
    public void AtualizarFlagFiltro(int codepto, Boolean marcado) {


        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(SQLDepartamentos.AtualizarFlagFiltro());
        command.Parameters.add("codepto", DataParameter.DataType.NUMBER, codepto);
        command.Parameters.add("filtro", DataParameter.DataType.STRING, (marcado) ? "S" : "N");
        command.ExecuteNonQuery();


    }

    /**
     * Runs the clear statement with no parameters; errors propagate to the caller.
     */
    public void LimpaFlagFiltro() {

        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(SQLDepartamentos.LimpaFlagFiltro());
        command.ExecuteNonQuery();

    }


    /**
     * Returns "<code> - <description>", for example "12 - X" for code 12. When no row matches, only
     * the code is returned, e.g. "12".
     */
    public String getInfoBasicaDepto(int coddepto) {

        // pega a descrição do departamento
        String descricaoBasicaDepto = coddepto + " - %s";

        // The description is looked up by code through a bound parameter rather than pasted into
        // the text.
        DataCommand cmm = this.DBManager().GetCommand();
        cmm.setCommandText("SELECT DESCRICAO FROM MXSDEPTO WHERE CODEPTO = :CODDEPTO");
        cmm.Parameters.add("CODDEPTO", DataParameter.DataType.NUMBER, coddepto);

        DataReader dataReader = this.DBManager().getDbReader(cmm);

        if(dataReader.Read()) {
            // If more than one row matches, only the first row's description is used.
            descricaoBasicaDepto = String.format(descricaoBasicaDepto, dataReader.getString(0));
        } else {
            descricaoBasicaDepto = String.valueOf(coddepto);
        }
        dataReader.close();

        return descricaoBasicaDepto;

    }

}
