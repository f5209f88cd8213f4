/*
 * Reads sales regions from the local database and turns rows into Regiao objects. One group of
 * methods works from a parameter list: getDataCommand builds a command from an SQLRegioes script,
 * getDataReader opens it, listarRegioes walks every row and carregarRegiao maps the current row's
 * columns. The other methods build their commands straight from DBManager() and map a smaller or
 * different set of columns. ListarRegioes also narrows its query at run time by filling a
 * {ADITIONALPARAMS} placeholder, based on the current user's entity access and a configuration
 * flag.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.User;
import selratia.android.sql.SQLRegioes;

public class Regioes extends DataAccessLayerBase {

    /**
     * The branch code is trimmed before binding, so a null code throws before any query runs. Each
     * row comes back with every column that carregarRegiao maps.
     */
    public List<Regiao> listarRegioes(String codigoFilial){
        List<DataParameter> parametros = new ArrayList<>();
        parametros.add(new DataParameter("codigoFilial", DataParameter.DataType.STRING, codigoFilial.trim()));
        return listarRegioes(new ArrayList<Regiao>(), SQLRegioes.RegiaoEstabelecimentoFilial(), parametros);
    }

    /**
     * True only when the script's first row reports "quantidade" above zero. A count of 3 gives
     * true; a count of 0, or an empty result that leaves quantidade at 0, gives false.
     */
    public boolean isTabelaPrecoValida(int numeroRegiao, int codigoProduto){
        List<DataParameter> parametros = new ArrayList<>();
        parametros.add(new DataParameter("numregiao", DataParameter.DataType.NUMBER, numeroRegiao));
        parametros.add(new DataParameter("codproduto", DataParameter.DataType.NUMBER, codigoProduto));
        DataReader dataReader = getDataReader(SQLRegioes.ValidadeTabelaPrecoDaRegiao(), parametros);

        int quantidade = 0;
        if(dataReader.Read()){
            quantidade = dataReader.getInt("quantidade");
        }
        // Only the first row is ever read, and the reader is closed before the result is computed.
        dataReader.close();

        return quantidade > 0;
    }

    /**
     * The reader is returned open, so the caller owns it and must close it, as listarRegioes and
     * isTabelaPrecoValida do.
     */
    public final DataReader getDataReader(String script, List<DataParameter> parametros) {
        DataCommand comando = getDataCommand(script, parametros);
        return DBManager().getDbReader(comando);
    }

    public final DataCommand getDataCommand(String script, List<DataParameter> parametros) {
        DataCommand comando = DBManager().GetCommand();
        comando.setCommandText(script);

        // An empty list leaves the command without parameters, while a null list throws on size().
        if(parametros.size() > 0){
            comando.Parameters.addAll(parametros);
        }

        return comando;
    }

    /**
     * Rows are appended to the list the caller passes, and that same list is returned, so entries
     * already in it stay ahead of the new ones.
     */
    public final List<Regiao> listarRegioes(List<Regiao> regioes, String script, List<DataParameter> parametros){
        DataReader dataReader = getDataReader(script, parametros);

        while (dataReader.Read()){
            Regiao regiao = carregarRegiao(dataReader);
            regioes.add(regiao);
        }

        dataReader.close();

        return  regioes;
    }

    /**
     * Maps the row the reader currently stands on. It must follow a Read() that returned true, and
     * the script must select every column named here.
     */
    public final Regiao carregarRegiao(DataReader dataReader) {
        Regiao regiao = new Regiao();
        regiao.setCodigo(dataReader.getInt("NUMREGIAO"));
        regiao.setDescricao(dataReader.getString("REGIAO"));
        regiao.setCodigoFilial(dataReader.getString("CODFILIAL"));
        regiao.setCodigoEstabelecimento(dataReader.getString("CODESTABELECIMENTO"));
        regiao.setNumeroTabela(dataReader.getString("NUMTABELA"));
        regiao.setCodigoRepresentante(dataReader.getString("CODREPRESENTANTE"));
        regiao.setValorMinimoFaturaBk(dataReader.getDouble("VLMINFATBK"));
        regiao.setValorMinimoFaturaCh(dataReader.getDouble("VLMINFATCH"));
        return regiao;
    }

    /**
     * Returns only the number and description of each region, unlike listarRegioes(String), which
     * maps every column through carregarRegiao.
     */
    public List<Regiao> ListarRegioes(String codigoFilial)
    {
        List<Regiao> regioes = new ArrayList<>();
        DataCommand dbCommand = DBManager().GetCommand();        
        String commandText = SQLRegioes.Listar();
        User user = App.getUsuario();

        String aditionalParams = "";

        // The user id is written into the SQL text with %s, so user 7 yields "CODUSUARIO = 7".
        // This limits the list to regions whose number appears as CHAVEENTIDADE for that user.
        if(user.getAcessoEntidades().contains(User.AcessoEntidade.Regiao)){            
            aditionalParams += String.format(" AND MXSREGIAO.NUMREGIAO IN (SELECT CHAVEENTIDADE FROM MXSACESSOENTIDADES WHERE CODUSUARIO = %s AND CODENTIDADE = 1)", user.getId());
        }
        // The flag reads as false when it is not configured, so by default no branch filter is
        // applied.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_REGIOES_FILIAL", false)) {
            // Regions with no CODFILIAL pass this filter along with those of the given branch.
            aditionalParams += " AND (MXSREGIAO.CODFILIAL IS NULL OR MXSREGIAO.CODFILIAL = :CODFILIALFILTRO ) ";
            // The bind parameter is added only together with its clause, because :CODFILIALFILTRO
            // exists in the SQL text only in this case.
            dbCommand.Parameters.add("CODFILIALFILTRO", DataParameter.DataType.STRING, codigoFilial);
        }
        // The placeholder is replaced even when no filter applies, so an empty string simply
        // removes it from the script.
        dbCommand.setCommandText(commandText.replace("{ADITIONALPARAMS}", aditionalParams));        

        DataReader dbReader = DBManager().getDbReader(dbCommand);
        while (dbReader.Read()) {
            Regiao regiao = new Regiao();
            regiao.setCodigo(dbReader.getInt("NUMREGIAO"));
            regiao.setDescricao(dbReader.getString("REGIAO"));
            regioes.add(regiao);
        }
        dbReader.close();

        return regioes;
    }

    /**
     * Returns null when no region has this number. If several rows match, the last one read is
     * kept.
     */
    public Regiao CarregarRegiao(int numeroRegiao) {
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLRegioes.Carregar());
        dbCommand.Parameters.add("NUMREGIAO",DataParameter.DataType.NUMBER, numeroRegiao);

        DataReader dbReader = DBManager().getDbReader(dbCommand);
        Regiao regiao = null;
        while(dbReader.Read()) {
            regiao = new Regiao();
            regiao.setCodigo(dbReader.getInt("NUMREGIAO"));
            regiao.setDescricao(dbReader.getString("REGIAO"));
            regiao.setPercFreteTerceiros(dbReader.getDouble("PERFRETETERCEIROS"));
            regiao.setPercFreteEspecial(dbReader.getDouble("PERFRETEESPECIAL"));
            regiao.setPercFrete(dbReader.getDouble("PERFRETE"));
            regiao.setValorFreteKgVenda(dbReader.getDouble("VLFRETEKGVENDA"));
            // Only the exact text "S" marks the region as zona franca. Any other value, including
            // lower-case "s", gives false.
            regiao.setZonaFranca(dbReader.getString("REGIAOZFM").equals("S"));
        }
        dbReader.close();

        return regiao;
    }


    /**
     * Looks the region up by client and invoice branch instead of by number. It maps the same
     * columns as CarregarRegiao and returns null when no row matches.
     */
    public Regiao CarregarRegiaoFilialNF(int codigoCliente, String codigoFilialNF)
    {
        DataCommand dbCommand = DBManager().GetCommand();
        dbCommand.setCommandText(SQLRegioes.CarregarRegiaoFilialNF());
        dbCommand.Parameters.add("codcli", DataParameter.DataType.NUMBER, codigoCliente);
        dbCommand.Parameters.add("codfilialnf", DataParameter.DataType.STRING, codigoFilialNF);

        DataReader dbReader = DBManager().getDbReader(dbCommand);
        Regiao regiao = null;
        while (dbReader.Read()) {
            regiao = new Regiao();
            regiao.setCodigo(dbReader.getInt("NUMREGIAO"));
            regiao.setDescricao(dbReader.getString("REGIAO"));
            regiao.setPercFreteTerceiros(dbReader.getDouble("PERFRETETERCEIROS"));
            regiao.setPercFreteEspecial(dbReader.getDouble("PERFRETEESPECIAL"));
            regiao.setPercFrete(dbReader.getDouble("PERFRETE"));
            regiao.setValorFreteKgVenda(dbReader.getDouble("VLFRETEKGVENDA"));
            regiao.setZonaFranca(dbReader.getString("REGIAOZFM").equals("S"));
        }
        dbReader.close();

        return regiao;
    }

    /**
     * Formats "<number> - <description>", so region 12 named "Sul" gives "12 - Sul". With no row,
     * only the number is returned, for example "12".
     */
    public String getInfoBasicaRegiao(int numeroRegiao)
     {
         DataCommand dbCommand = DBManager().GetCommand();
         dbCommand.setCommandText("SELECT REGIAO FROM MXSREGIAO WHERE NUMREGIAO = :NUMREGIAO");
         dbCommand.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numeroRegiao);

         DataReader dataReader = DBManager().getDbReader(dbCommand);
         // The number is concatenated before formatting, so String.format fills only the %s slot,
         // with the description.
         String descricao = numeroRegiao + " - %s";

         if (dataReader.Read()) {
             // Column index 0 is the single REGIAO column selected above.
             descricao = String.format(descricao, dataReader.getString(0));
         } else {
             descricao = String.valueOf(numeroRegiao);
         }

         dataReader.close();

         return descricao;
     }
}
