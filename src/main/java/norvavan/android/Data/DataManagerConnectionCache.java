package norvavan.android.Data;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Shares one open SQLite handle per database file among the DataManagers, with a count of its
 * users: the handle is closed when the last one releases it.
 */
public class DataManagerConnectionCache {

	private static final ArrayList<DataManagerConnectionCacheItem> items = new ArrayList<>();

	private static DataManagerConnectionCacheItem find(String connectionString) {
		for (DataManagerConnectionCacheItem item : items) {
			if (item.dbConnectionString.equals(connectionString))
				return item;
		}
		return null;
	}

	/**
	 * Opens the file, or hands out the handle already open on it. A missing file is not created:
	 * the database only comes from the server's download or a restored backup, and an empty file
	 * would pass for an installed one.
	 */
	public static synchronized SQLiteDatabase OpenConnection(String connectionString) {
		DataManagerConnectionCacheItem item = find(connectionString);
		if (item == null) {
			item = new DataManagerConnectionCacheItem();
			item.dbConnectionString = connectionString;
			items.add(item);
		}
		if (item.dbConnection == null || !item.dbConnection.isOpen()) {
			item.dbConnection = SQLiteDatabase.openDatabase(connectionString, null, SQLiteDatabase.OPEN_READWRITE);
			item.dbConnectionCount = 0;
		}
		item.dbConnectionCount++;
		return item.dbConnection;
	}

	public static synchronized void CloseConnection(String connectionString) {
		DataManagerConnectionCacheItem item = find(connectionString);
		if (item == null)
			return;
		item.dbConnectionCount--;
		if (item.dbConnectionCount <= 0) {
			if (item.dbConnection != null && item.dbConnection.isOpen())
				item.dbConnection.close();
			items.remove(item);
		}
	}

	/**
	 * Closes the handle on the file whoever still holds it, as its file is deleted or replaced: each
	 * holder's next use opens the file that is there then.
	 */
	public static synchronized void FecharConexao(String connectionString) {
		DataManagerConnectionCacheItem item = find(connectionString);
		if (item != null && item.dbConnection != null && item.dbConnection.isOpen())
			item.dbConnection.close();
	}
}
