/*
 * Holds a cached database handle with its connection string and a count.
 */
package norvavan.android.Data;

import android.database.sqlite.SQLiteDatabase;

class DataManagerConnectionCacheItem {
	public SQLiteDatabase dbConnection;
	public int dbConnectionCount;
	public String dbConnectionString;
}
