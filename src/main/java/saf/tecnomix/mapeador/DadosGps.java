package saf.tecnomix.mapeador;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DadosGps extends SQLiteOpenHelper{

	public static final String TAG = "SAF " + DadosGps.class.getSimpleName();

	public final String CREATE_T_EVENTO = "CREATE TABLE IF NOT EXISTS T_EVENTO( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"DATA INTEGER," +"STATUS_ENVIO TEXT,"	+"LATITUDE REAL," +"LONGITUDE REAL,"
					+"COD_CLIENTE TEXT," +"COD_RCA INTEGER,"+"CODIGO INTEGER," + "TIPO_EVENTO INTEGER,"
					+ "OBSERVACAO TEXT)";

	public final String CREATE_T_HORARIOATENDIMENTO = "CREATE TABLE IF NOT EXISTS [T_HORARIOATENDIMENTO]("
		+"[ID_DIASEMANA] NUMERIC(6), [HORARIO_INICIO] NVARCHAR(10), [HORARIO_FIM] NVARCHAR(10))";

	public final String CREATE_T_PARAMETRO = "CREATE TABLE IF NOT EXISTS T_PARAMETRO("
		+"[URLWSGEO] NVARCHAR(200), [CD_EMPRESA] NUMERIC(10), [CD_REPRES] NUMERIC(10), [TEMPO_ENVIO_COORD] NUMERIC(10), [TEMPO_REGISTRO_COORD] NUMERIC(10))";

	public DadosGps(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		criarTabelasBanco(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Atualizando database da vers\u00e3o " + oldVersion + " para"
				+ newVersion + ", que ir\u00e1 destruir todos os dados antigos");
		db.execSQL("DROP TABLE IF EXISTS T_EVENTO");
		db.execSQL("DROP TABLE IF EXISTS T_HORARIOATENDIMENTO");
		db.execSQL("DROP TABLE IF EXISTS T_PARAMETRO");
		onCreate(db);
	}

	/**
	 * Cria tabelas no banco de dados
	 */
	public final void criarTabelasBanco(SQLiteDatabase db) {
		// One try block covers all three statements, so a failure stops the remaining tables from
		// being created and is only logged.
		try {
			// Tabela de eventos de geolocalização
			db.execSQL(CREATE_T_EVENTO);
			db.execSQL(CREATE_T_HORARIOATENDIMENTO);
			db.execSQL(CREATE_T_PARAMETRO);
		} catch (Exception e) {
			Log.e(TAG,"criarTabelasBanco", e);
		}	
	}

}
