package saf.tecnomix.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import saf.tecnomix.mapeador.DadosGps;

/**
 * Persistência dos eventos coletados.
 * Os eventos são gravados em um banco Sqlite
 */
public class ContentProviderEvento {
	public static final String TAG = "SAF " + ContentProviderEvento.class.getSimpleName();
	public SQLiteDatabase dbGPSEventos;
	public Context context;
	private static SQLiteOpenHelper sharedHelper;

	public ContentProviderEvento(Context context) {
		this.context = context;
		// Changing this version number triggers DadosGps.onUpgrade, which wipes stored events.
		SQLiteOpenHelper dbHelper;
		synchronized (ContentProviderEvento.class) {
			if (sharedHelper == null) {
				sharedHelper = new DadosGps(context.getApplicationContext(), "GPS_EVENTO.db3", null, 3);
			}
			dbHelper = sharedHelper;
		}
		try {
			dbGPSEventos = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// If opening fails, the error is passed on to the caller.
			throw ex;
		}
	}

	/* The second argument is the column names to return for each row.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("T_EVENTO");

		switch (uriMatcher.match(uri)) {
		case QUERY_ROW:
			// A row URI has the form t_evento/<id>. Path segment 1 is appended as an escaped
			// literal, so the ID is compared as quoted text.
			builder.appendWhere("ID=");
			builder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			break;
		}

		Cursor cursor = builder.query(dbGPSEventos, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(context.getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Insert a row into the database
	 *
	 * The third argument ("nullColumnHack") allows the caller to specify a
	 * column for which to insert NULL, in the event that values are not provided.
	 */
	public Uri insert( Uri uri, ContentValues initialValues ) {
		// Only the directory URI inserts. A row URI leaves rowID at 0 and ends in the SQLException
		// below.
		long rowID = 0;
		switch ( /* uri => */ uriMatcher.match(uri) ) {
		case QUERY_DIR:
			rowID = dbGPSEventos.insert("T_EVENTO", "nullhack", initialValues);
			break;
		case QUERY_ROW:
			break;
		}

		//If the INSERT succeed then we'll get the new rowID back
		// append the rowID to create a new uri.
		if ( rowID > 0 ) {
			// The returned URI is always built on T_EVENTOS, whatever URI was passed in.
			Uri myUri = ContentUris.withAppendedId(T_EVENTOS, rowID);
			context.getContentResolver().notifyChange(myUri, null);
			return myUri;
		}

		throw new SQLException( "Erro ao inserir linha em " + uri );
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		int i = 0;
		switch (uriMatcher.match(uri)) {
		case QUERY_DIR:
			// Deletion is only allowed on the whole table. A row URI throws.
			i = dbGPSEventos.delete("T_EVENTO",where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		context.getContentResolver().notifyChange(uri, null);

		return i;
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case QUERY_DIR:
			count = dbGPSEventos.update("T_EVENTO", values, where, whereArgs);
			break;
		case QUERY_ROW:
			String rowID = uri.getPathSegments().get(1);
			// The caller's where clause is wrapped in parentheses, so an OR inside it cannot widen
			// the match past this ID.
			count = dbGPSEventos.update("T_EVENTO", values,
					"ID"
							+ "="
							+ DatabaseUtils.sqlEscapeString(rowID)
							+ (!TextUtils.isEmpty(where) ? " AND ("
									+ where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		context.getContentResolver().notifyChange(uri, null);

		return count;
	}

	private static final int QUERY_DIR = 1;
	private static final int QUERY_ROW = 2;

	public static final Uri T_PARAMETROS = Uri.parse("content://saf.tecnomix.provider.contentproviderevento/t_parametros");
	public static final Uri T_EVENTOS = Uri.parse( "content://saf.tecnomix.provider.contentproviderevento/t_evento");

	/**
	 * Only t_evento paths are registered; any other URI falls into the default branches.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI( "saf.tecnomix.provider.contentproviderevento", "t_evento", QUERY_DIR);
		// "*" matches any single segment, numeric or not.
		uriMatcher.addURI( "saf.tecnomix.provider.contentproviderevento", "t_evento" + "/*", QUERY_ROW);
	}
}
