/*
 * Wraps one SQLite database handle per instance, opened through DataManagerConnectionCache under a
 * file path, and builds commands, cursors, readers and scalar queries on it. The database file
 * name is static and shared: the first no-argument constructor resolves it from the stored device
 * configuration, and later instances reuse it until changeDatabase sets another. Commands obtain
 * the handle lazily through GetConnection, and transactions are begun, committed or rolled back on
 * that handle, with OwnsTransaction recording whether this instance began the open one.
 * CloseDbConnection or Dispose releases the handle and ends an owned transaction.
 */
package norvavan.android.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.configuracao.DeviceConfig;

public class DataManager {

	/**
	 * File name of the working database, shared by all instances; changeDatabase replaces it for
	 * every path built afterwards.
	 */
	public static String DB_PRODUCAO = "PESalesDB.s3db";
	/**
	 * Set once a name has been chosen, so later no-argument constructors skip reading the device
	 * configuration.
	 */
	public static boolean carregouDbCorreto;
	
	public static void changeDatabase(String nomenDb){
		DB_PRODUCAO = nomenDb;
		carregouDbCorreto = true;
	}
	
    public String ConnectionString;
    public SQLiteDatabase DbConnection;
    /**
     * True while a transaction this instance began is open.
     */
    public boolean OwnsTransaction;

    public static String getDBFilePath(){
    	return getDBFilePath(DB_PRODUCAO);
	}

    public static String getDBFilePath(String dbName){
        Context appContext = App.getAppContext();
        return appContext.getDatabasePath(dbName).getAbsolutePath();
    }

    public static String getPatchDBFilePath() {
        return getDBFilePath("PESalesDB_PATCH.s3db");
    }

    public DataManager()
    {
    	// Only the first construction reads the configuration: with no stored configuration the
    	// default file name is kept, otherwise the licence's database name is used.
    	if(!carregouDbCorreto){
    		DeviceConfig config = Configuracoes.ObterConfiguracoesRegistro(App.getAppContext());
    		if(config == null){
    			changeDatabase("PESalesDB.s3db");
    		}else{
    			changeDatabase(config.getLicenca().getNomeDb());
    		}
    	}
        setConnectionString(getDBFilePath());
    }

    /**
     * Does not resolve the name from configuration, so with usePatch false it uses whatever
     * DB_PRODUCAO holds at that moment, the default until a name has been chosen.
     */
    public DataManager(boolean usePatch) {
        if (usePatch) {
            setConnectionString(getPatchDBFilePath());
        } else {
            setConnectionString(getDBFilePath());
        }
    }

    public SQLiteDatabase GetConnection()
    {
        if (!CheckConnection())
        {
        	DbConnection = DataManagerConnectionCache.OpenConnection(ConnectionString);
            DbConnection.execSQL("PRAGMA auto_vacuum = FULL");
            Log.v("DATABASE", "Database opened");
        }
        return this.DbConnection;
    }

    public boolean CheckConnection()
    {
        return (DbConnection != null && DbConnection.isOpen());
    }

    /**
     * Reports any transaction on the handle, including one begun by another instance sharing it;
     * GetCommand(true) and TransactionBegin then join it without setting OwnsTransaction.
     */
    public boolean CheckTransaction()
    {
        if (CheckConnection())
        	return DbConnection.inTransaction();
        	else
        		return false;
    }

    /**
     * An open transaction is ended without setTransactionSuccessful, so its pending changes are
     * rolled back before the handle is released. Only a transaction this instance began is ended:
     * the handle is shared, and another instance may be using it inside its own transaction.
     */
    public void CloseDbConnection()
    {
        if (CheckConnection() && CheckTransaction() && OwnsTransaction) 
        	DbConnection.endTransaction();
        OwnsTransaction = false;
        // The cached command is bound to the handle being released, so it is dropped and
        // GetCommandFromCache builds a new one after the next open.
        DbCommandCache = null;

        if (CheckConnection())
        {
        	DataManagerConnectionCache.CloseConnection(ConnectionString);
        	DbConnection = null;
        	Log.v("DATABASE","Database closed");
        }
    }

    public void Dispose()
    {
        CloseDbConnection();
    }

    public DataCommand GetCommand()
    {
        DataCommand cmd = new DataCommand();
        cmd.setConnection(GetConnection());
        return cmd;
    }

    public DataCommand GetCommand(boolean beginTrans)
    {
        DataCommand cmd = GetCommand();
        // GetCommand has already opened the handle, so DbConnection is non-null here; an existing
        // transaction is joined rather than nested.
        if (beginTrans && !CheckTransaction()) {
        	DbConnection.beginTransaction();
        	OwnsTransaction = true;
        }
        return cmd;
    }

    /**
     * One command reused by GetCommandFromCache until CloseDbConnection clears it.
     */
    public DataCommand DbCommandCache;

    public DataCommand GetCommandFromCache()
    {
        if (DbCommandCache == null) 
        	DbCommandCache = GetCommand();
        return DbCommandCache;
    }

    public Cursor getCursor(String sql)
    {
        // Each call builds a fresh command rather than using DbCommandCache.
        DataCommand cmd = GetCommand();
        cmd.setCommandText(sql);
        return cmd.ExecuteQuery();
    }

    public Cursor getCursor(DataCommand cmd)
    {
        return cmd.ExecuteQuery();
    }

    public Date GetDateTime()
    {
        return new Date();
    }

    public DataReader getDbReader(String sql)
    {
        return new DataReader(getCursor(sql));
    }

    public DataReader getDbReader(DataCommand cmd)
    {
        return new DataReader(getCursor(cmd));
    }

    public DataParameter GetParameter(DataParameter.DataType dataType, String paramName, Object value)
    {
        DataParameter param = new DataParameter();
        param.setDbType(dataType);
        param.setParameterName(paramName);
        param.setValue(value);
        return param;
    }

    public Integer GetScalarInteger(String sql)
    {
        DataCommand cmd = GetCommand();
        cmd.setCommandText(sql);
        return cmd.ExecuteScalarInteger();
    }

    public Long GetScalarLong(String sql)
    {
        DataCommand cmd = GetCommand();
        cmd.setCommandText(sql);
        return cmd.ExecuteScalarLong();
    }

    public void setConnectionString(String value)
    {
    	// A differing value releases the current handle, ending any owned transaction, so the next
    	// GetConnection opens the new file; from the constructors nothing is open yet, so the
    	// close has no effect.
    	if (value != ConnectionString) 
    		CloseDbConnection();
        ConnectionString = value;
    }

    public void TransactionBegin()
    {
        // GetConnection opens the handle if needed, since CheckTransaction returns false when no
        // handle is open.
        if (!CheckTransaction()) {
        	GetConnection().beginTransaction();
        	OwnsTransaction = true;
        }
    }
    
    /**
     * Marking success before ending commits the work, whereas TransactionRollback ends the
     * transaction without marking it, which discards the work. Both act only on a transaction this
     * instance began; one that joined an outer transaction leaves it to its owner.
     */
    public void TransactionCommit()
    {
        if (OwnsTransaction && CheckTransaction()){ 
        	DbConnection.setTransactionSuccessful();
        	DbConnection.endTransaction();
        }
        // The flag is cleared even when nothing was committed, so later calls do not act on a
        // transaction this instance no longer holds.
        OwnsTransaction = false;
    }
    
    public void TransactionRollback()
    {
        if (OwnsTransaction && CheckTransaction()) 
        	DbConnection.endTransaction();
        OwnsTransaction = false;
    }
}
