/*
 * Groups a table's name, its column descriptions, its index entries and a schema creation string,
 * all exposed as public fields that have getters only.
 */
package selratia.android.Entity.sqlite;

import java.util.List;

public class Tabela {
    public List<Index> indexCreation;
    public String nomeTabela;
    public List<Coluna> colunas;
    public String schemaCreation;

    public List<Index> getIndexCreation() {
        return indexCreation;
    }

    public String getNomeTabela() {
        return nomeTabela;
    }

    public List<Coluna> getColunas() {
        return colunas;
    }

    public String getSchemaCreation() {
        return schemaCreation;
    }
}
