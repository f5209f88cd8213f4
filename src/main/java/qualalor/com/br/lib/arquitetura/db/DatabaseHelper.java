package qualalor.com.br.lib.arquitetura.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's database, MaxGPS.db: the tracked positions (gps_rastreamento) and the events
 * (gps_evento). Dates are text in the form UtilData.getDataSqlite writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NOME_BANCO = "MaxGPS.db";
    private static final int VERSAO_BANCO = 1;

    public DatabaseHelper(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gps_rastreamento (id INTEGER PRIMARY KEY AUTOINCREMENT, codigo_usuario TEXT, hash TEXT, "
                + "latitude REAL, longitude REAL, velocidade REAL, acuracia REAL, data_hora_captura TEXT, data_hora_envio TEXT, "
                + "distancia REAL, informacoes_adicionais TEXT, mock TEXT)");
        db.execSQL("CREATE INDEX ix_gps_rastreamento_usuario ON gps_rastreamento (codigo_usuario, data_hora_envio)");
        db.execSQL("CREATE TABLE gps_evento (id INTEGER PRIMARY KEY AUTOINCREMENT, codigo_usuario TEXT, tipo TEXT, hash TEXT, "
                + "latitude REAL, longitude REAL, informacoes_adicionais TEXT, data_hora_captura TEXT, data_hora_envio TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one, so there is nothing to upgrade from yet.
    }
}
