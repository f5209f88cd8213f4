package qualalor.com.br.lib.arquitetura.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one connection to the library's database among its users: abrirDatabase and
 * fecharDatabase are paired, and the connection closes when the last user releases it.
 */
public class DatabaseManager {

    private static DatabaseManager instancia;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int aberturas;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void inicializarInstancia(SQLiteOpenHelper helper) {
        instancia = new DatabaseManager(helper);
    }

    /**
     * Throws IllegalStateException until MaxGPSLib.inicializar has run.
     */
    public static synchronized DatabaseManager getInstancia() {
        if (instancia == null)
            throw new IllegalStateException("MaxGPSLib.inicializar não foi chamado.");
        return instancia;
    }

    public synchronized SQLiteDatabase abrirDatabase() {
        if (aberturas++ == 0 || database == null || !database.isOpen())
            database = helper.getWritableDatabase();
        return database;
    }

    public synchronized void fecharDatabase() {
        if (aberturas > 0 && --aberturas == 0 && database != null)
            database.close();
    }
}
