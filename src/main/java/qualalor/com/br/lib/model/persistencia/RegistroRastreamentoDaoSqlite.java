/*
 * Reads summary rows from gps_rastreamento: for one user it counts records not yet sent, grouped
 * by a type taken from their additional-info JSON text. The list method opens the database through
 * the inherited databaseManager, runs a raw query, converts each row with
 * RegistroRastreamentoTransformer and closes cursor and database in finally.
 */
package qualalor.com.br.lib.model.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.arquitetura.persistencia.PersistenciaSqlite;
import qualalor.com.br.lib.arquitetura.transform.TransformerInterface;
import qualalor.com.br.lib.model.BaseModel;
import qualalor.com.br.lib.model.RegistroRastreamento;
import qualalor.com.br.lib.model.transform.RegistroRastreamentoTransformer;

public class RegistroRastreamentoDaoSqlite extends PersistenciaSqlite<RegistroRastreamento> {

    public static String TAG = RastreamentoDaoSqlite.class.getSimpleName();

    @Override
    public BaseModel getEntidade() {
        return new RegistroRastreamento();
    }

    /**
     * Returns a new transformer on each call, including once per row below; its column names match
     * the query's aliases.
     */
    public TransformerInterface getObjetoTransformer() {
        return new RegistroRastreamentoTransformer();
    }


    /**
     * Returns an empty list when no unsent rows exist; any failure, even in opening the database,
     * is logged and rethrown as PersistenciaExcecao, and fecharDatabase still runs.
     */
    public List<RegistroRastreamento> listarRegistrosNaoEnviadosUsuarios(String codigoUsuario) throws PersistenciaExcecao {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<RegistroRastreamento> lista = new ArrayList<>();

        try {
            db = databaseManager.abrirDatabase();

            // Counts unsent records per "tipo" taken from the JSON in informacoes_adicionais ('Trajeto' when absent)
            String sql = "select g.codigo_usuario as codigoUsuario, " +
                    "IFNULL(CASE WHEN INSTR(g.informacoes_adicionais, 'tipo\":\"') > 0 THEN " +
                    "SUBSTR( " +
                    "SUBSTR(g.informacoes_adicionais, INSTR(g.informacoes_adicionais, 'tipo\":\"')+7, INSTR(g.informacoes_adicionais, 'tipo\",\"')+7+20), 0, " +
                    "INSTR(SUBSTR(g.informacoes_adicionais, INSTR(g.informacoes_adicionais, 'tipo\":\"')+7, INSTR(g.informacoes_adicionais, 'tipo\",\"')+7+20), '\"') " +
                    ") END" +
                    ", 'Trajeto') as tipo, " +
                    "count(*) as quantidade " +
                    "from gps_rastreamento g" +
                    " WHERE " +
                    "g.data_hora_envio is null" +
                    " AND " +
                    "g.codigo_usuario = ? " +
                    "group by tipo";

            // For {"tipo":"abc"} the marker sits at 3, +7 starts the slice at 10, the slice's
            // first quote is at 4, and SUBSTR from 0 with length 4 yields abc.
            cursor = db.rawQuery(sql, new String[] {codigoUsuario});

            if (cursor.moveToFirst()) {
                do {
                    RegistroRastreamento usuario = (RegistroRastreamento) this.getObjetoTransformer().toModelo(cursor);

                    lista.add(usuario);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
            throw new PersistenciaExcecao(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            databaseManager.fecharDatabase();
        }
        return lista;
    }
}
