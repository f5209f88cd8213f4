package norvavan.android.Data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One named value of a DataCommand. The name may be given with or without the ':' that marks the
 * placeholder in the SQL, in any case. DataType says how the value is bound: NUMBER as an integer
 * or a real, STRING as text and DATETIME as "yyyy-MM-dd HH:mm:ss" text, the form SQLite's date
 * functions read.
 */
public class DataParameter {

	public enum DataType {
		NUMBER, STRING, DATETIME
	}

	private String parameterName;
	private DataType dbType;
	private Object value;

	public DataParameter() {
	}

	public DataParameter(String parameterName, DataType dbType, Object value) {
		this.parameterName = parameterName;
		this.dbType = dbType;
		this.value = value;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public DataType getDbType() {
		return dbType;
	}

	public void setDbType(DataType dbType) {
		this.dbType = dbType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The name without its ':', '@' or '$' prefix, in upper case, so "codcli", ":codcli" and
	 * ":CODCLI" name the same placeholder.
	 */
	static String normalizeName(String name) {
		if (name == null)
			return "";
		String n = name.trim();
		if (n.length() > 0 && (n.charAt(0) == ':' || n.charAt(0) == '@' || n.charAt(0) == '$'))
			n = n.substring(1);
		return n.toUpperCase(Locale.US);
	}

	/**
	 * The value as it is bound: null, Long, Double, byte[] or String.
	 */
	Object getBindValue() {
		Object v = value;
		if (v == null)
			return null;
		if (v instanceof Calendar)
			v = ((Calendar) v).getTime();
		if (v instanceof byte[])
			return v;
		if (dbType == DataType.DATETIME && v instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) v);
		if (dbType == DataType.NUMBER) {
			if (v instanceof Boolean)
				return ((Boolean) v) ? 1L : 0L;
			if (v instanceof Double || v instanceof Float || v instanceof java.math.BigDecimal)
				return ((Number) v).doubleValue();
			if (v instanceof Number)
				return ((Number) v).longValue();
			if (v instanceof Date)
				return ((Date) v).getTime();
		}
		return String.valueOf(v);
	}
}
