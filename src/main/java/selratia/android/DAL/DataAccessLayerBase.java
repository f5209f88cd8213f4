package selratia.android.DAL;

import norvavan.android.Data.DataManager;

/**
 * Base of the data access classes. Each instance keeps its own DataManager, made on first use, so
 * a transaction begun through DBManager() is committed or rolled back through the same object;
 * the patch database has a second one. Dispose closes both.
 */
public class DataAccessLayerBase {

	private DataManager oDataManager;
	private DataManager oDataManagerPatch;

	public DataManager DBManager()
	{
		if (oDataManager == null)
			oDataManager = new DataManager();
		return oDataManager;
	}

	public DataManager DBManagerPatch()
	{
		if (oDataManagerPatch == null)
			oDataManagerPatch = new DataManager(true);
		return oDataManagerPatch;
	}

	public void Dispose()
	{
		if (oDataManager != null)
			oDataManager.Dispose();
		if (oDataManagerPatch != null)
			oDataManagerPatch.Dispose();
		oDataManager = null;
		oDataManagerPatch = null;
	}
}
