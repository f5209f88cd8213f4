package qualalor.com.br.lib.arquitetura.persistencia;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import qualalor.com.br.lib.arquitetura.db.DatabaseManager;
import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.BaseModel;

/**
 * Stores models of one table (the table of getEntidade()) in the library's database. Subclasses
 * give the column values of a model in getValores.
 */
public abstract class PersistenciaSqlite<T extends BaseModel> {

    protected DatabaseManager databaseManager = DatabaseManager.getInstancia();

    public abstract BaseModel getEntidade();

    /**
     * The key alone, when the model has one; subclasses give every column.
     */
    public ContentValues getValores(T object) {
        ContentValues valores = new ContentValues();
        if (object.getId() != 0)
            valores.put("id", object.getId());
        return valores;
    }

    /**
     * Inserts the model and sets its id to the new row's.
     */
    public void incluir(T object) throws PersistenciaExcecao {
        try {
            SQLiteDatabase db = databaseManager.abrirDatabase();
            object.setId((int) db.insertOrThrow(getEntidade().getNomeTabela(), null, getValores(object)));
        } catch (Exception e) {
            throw new PersistenciaExcecao(e.getMessage(), e);
        } finally {
            databaseManager.fecharDatabase();
        }
    }

    /**
     * Rewrites each model's row, found by id, all in one transaction.
     */
    public void alterar(List<T> objects) throws PersistenciaExcecao {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.abrirDatabase();
            db.beginTransaction();
            for (T object : objects)
                db.update(getEntidade().getNomeTabela(), getValores(object), "id = ?", new String[] { String.valueOf(object.getId()) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new PersistenciaExcecao(e.getMessage(), e);
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
            databaseManager.fecharDatabase();
        }
    }
}
