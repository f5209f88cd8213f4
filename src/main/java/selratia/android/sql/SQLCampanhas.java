/*
 * Returns SQL for campaign points and a campaign list, both joining mxsapurarcampanhas to
 * mxsprodut by codprod, which drops entries with no matching product.
 */
package selratia.android.sql;

public abstract class SQLCampanhas {

    public static String ApurarCampanhas(){

        StringBuilder SQL = new StringBuilder();

        SQL.append("Select \n");
        SQL.append("mxsapurarcampanhas.codpromocao, \n");
        SQL.append("mxsapurarcampanhas.codprod, \n");
        SQL.append("mxsapurarcampanhas.descricao as nomecampanha, \n");
        SQL.append("mxsprodut.descricao as nomeproduto, \n");
        SQL.append("mxsapurarcampanhas.codfornec, \n");
        SQL.append("mxsapurarcampanhas.dtinicio, \n");
        SQL.append("mxsapurarcampanhas.dtfim, \n");
        SQL.append("mxsapurarcampanhas.qtpontos, \n");
        SQL.append("mxsapurarcampanhas.qtpontosvalor, \n");
        SQL.append("mxsapurarcampanhas.qtpontoscliente \n");
        SQL.append("from mxsapurarcampanhas, mxsprodut \n");
        SQL.append("where mxsapurarcampanhas.codprod = mxsprodut.codprod \n");
        // Only campaigns wholly inside the window pass, so one starting before :dtIni is excluded
        // even if it ends inside.
        SQL.append("and mxsapurarcampanhas.dtinicio >= :dtIni and mxsapurarcampanhas.dtFim <= :dtFim \n");
        // This token is not SQL; the caller must replace it, for example with extra AND filters,
        // before running.
        SQL.append("{ADITIONALPARAMS}");

        return SQL.toString();

    }

    public static String Listar(){

        StringBuilder SQL = new StringBuilder();

        SQL.append("Select \n");
        // DISTINCT covers the whole row, so a campaign over three products with one descricao
        // gives one row.
        SQL.append("DISTINCT (mxsapurarcampanhas.codpromocao)codpromocao, \n");
        SQL.append("mxsapurarcampanhas.descricao \n");
        SQL.append("from mxsapurarcampanhas, mxsprodut \n");
        SQL.append("where mxsapurarcampanhas.codprod = mxsprodut.codprod");

        return SQL.toString();

    }

}
