package norvavan.android.Data;

import java.util.ArrayList;

/**
 * The parameters of a DataCommand. Parameters whose name does not appear in the SQL are ignored
 * when it runs; placeholders with no parameter are bound as NULL.
 */
public class DataParameterCollection extends ArrayList<DataParameter> {

	public DataParameter add(String parameterName, DataParameter.DataType dbType, Object value) {
		DataParameter param = new DataParameter(parameterName, dbType, value);
		add(param);
		return param;
	}

	/** A parameter whose value is set later, through get(name).setValue(...). */
	public DataParameter add(String parameterName, DataParameter.DataType dbType) {
		return add(parameterName, dbType, null);
	}

	/**
	 * Finds a parameter by name, with or without the ':' and in any case. When a name was added
	 * more than once, the last one wins, as it does when the command runs. Null when none matches.
	 */
	public DataParameter get(String parameterName) {
		String name = DataParameter.normalizeName(parameterName);
		for (int i = size() - 1; i >= 0; i--) {
			if (DataParameter.normalizeName(get(i).getParameterName()).equals(name))
				return get(i);
		}
		return null;
	}
}
