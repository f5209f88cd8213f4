/*
 * Inspects and extends the SQLite schema for a Tabela description. existeTabela checks
 * sqlite_master for the table name, and criarTabela and criarIndexTabela run the creation
 * statements the Tabela carries. atualizarTabela compares the Tabela's columns with those found by
 * colunasTabela and adds each missing one with ALTER TABLE. Index and column failures are logged
 * per statement, so one failure does not stop the rest.
 */
package selratia.android.DAL;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.sqlite.Coluna;
import selratia.android.Entity.sqlite.Index;
import selratia.android.Entity.sqlite.Tabela;

public class DALTabela extends DataAccessLayerBase {

    public boolean existeTabela (Tabela tabela) {

        DataCommand cmm = this.DBManager().GetCommand();
        // Both sides are uppercased, so the match ignores case; the name is placed in the SQL
        // text, not bound.
        String strSql = "SELECT upper(tbl_name) FROM sqlite_master WHERE type='table' AND upper(tbl_name) = '" + tabela.getNomeTabela().toUpperCase() + "'";
        cmm.setCommandText(strSql);

        DataReader dataReader = this.DBManager().getDbReader(cmm);
        boolean existe = false;
        // moveToFirst is true only when at least one matching row exists.
        existe = dataReader.moveToFirst();

        dataReader.close();

        return existe;

    }

    public void criarTabela (Tabela tabela) {
        DataCommand cmm = this.DBManager().GetCommand();
        cmm.setCommandText(tabela.getSchemaCreation());
        cmm.ExecuteNonQuery();
    }

    /**
     * Does nothing when the table has no index list. Each index statement runs on the same
     * command, and a failing one is logged before the next is tried.
     */
    public void criarIndexTabela (Tabela tabela) {
        if (tabela.getIndexCreation() != null) {
            DataCommand cmm = this.DBManager().GetCommand();
            for(Index index : tabela.getIndexCreation()) {
                try {
                    cmm.setCommandText(index.getIndex());
                    cmm.ExecuteNonQuery();
                } catch (Exception e) {
                    Log.e("TabelaDAL", "criarTabela index" + index.getIndex(), e);
                }
            }
        }
    }

    public void atualizarTabela (Tabela tabela) {
        List<Coluna> colunas = tabela.getColunas();
        DataCommand cmm = this.DBManager().GetCommand();
        String[] nomeColunas = colunasTabela(tabela);
        // colunasTabela returns null when reading the columns fails, and then no column is added.
        // Its names are uppercased, so the lookup uppercases the column name too.
        if (nomeColunas != null) {
            for (Coluna coluna : colunas) {
                if (!Arrays.asList(nomeColunas).contains(coluna.getNome().toUpperCase())) {
                    // Only an explicit Boolean.FALSE makes the column NOT NULL; null or true
                    // allows nulls.
                    boolean permiteNulo =
                            coluna.getPermiteNulo() != null &&
                                    (coluna.getPermiteNulo() == null ||
                                    !coluna.getPermiteNulo()) ? false : true;

                    // Coluna NOT NULL recebe um valor DEFAULT conforme o tipo.
                    String strSql =
                            "ALTER TABLE " + tabela.getNomeTabela(
                            ) + "  ADD COLUMN  " + coluna.getNome(
                            ) + "  " + coluna.getTipo()
                                    + (permiteNulo == true ? "" : " NOT NULL ")
                                    + (permiteNulo == true ? ""
                                    : (coluna.getTipo().toUpperCase().startsWith("INTEGER") ? "DEFAULT 0"
                                    : (coluna.getTipo().toUpperCase().startsWith("VARCHAR") ? "DEFAULT ''"
                                    : (coluna.getTipo().toUpperCase().startsWith("REAL") ? "DEFAULT 0"
                                    : (coluna.getTipo().toUpperCase().startsWith("DATETIME") ? "DEFAULT '2000-01-01 00:00:00'"
                                    : (coluna.getTipo().toUpperCase().startsWith("BLOB") ? "DEFAULT ''"
                                    : (coluna.getTipo().toUpperCase().startsWith("NUMERIC") ? "DEFAULT 0"
                                    : ""
                                    )))))));

                    // For example, a non-null INTEGER column QTD on table T gives "ALTER TABLE T
                    // ADD COLUMN  QTD  INTEGER NOT NULL DEFAULT 0". A type matching none of the
                    // prefixes gets NOT NULL with no default, and any failure is logged below.
                    cmm.setCommandText(strSql);

                    try {
                        cmm.ExecuteNonQuery();
                    } catch (Exception e) {
                        Log.e("TabelaDAL", "atualizarTabela", e);
                    }

                }
            }
        }
    }

    /**
     * Reads the column names by running a query whose WHERE 1 = 2 returns no rows, so only the
     * cursor's column list is used. The names come back uppercased, or the result is null if
     * anything throws.
     */
    public final String[] colunasTabela(Tabela tabela) {

        DataCommand cmm = this.DBManager().GetCommand();

        String strSql = " SELECT  *  FROM   " + tabela.getNomeTabela() + "  WHERE 1 = 2 ";

        cmm.setCommandText(strSql);

        String[] columnsArray = null;

        try {

            DataReader dataReader = this.DBManager().getDbReader(cmm);

            columnsArray = dataReader.getColumnNames();
            for (int i = 0; i < columnsArray.length; i++)
                columnsArray[i] = columnsArray[i].toUpperCase();

            dataReader.close();

        } catch (Exception ex) {
            Log.e("TabelaDAL", "colunasTabela", ex);
        }

        return columnsArray;

    }

}
