package norvavan.android.Data;

import android.database.Cursor;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the rows of a query. Read() moves to the first row on its first call and to the next row
 * after that, so it also starts at the first row after moveToFirst(). Columns are found by index
 * or by name in any case; an unknown name throws IllegalArgumentException. The plain getters give
 * 0 for a NULL number and empty text for a NULL text, as their callers use the text at once; the
 * ...OrNull getters give null, also for a name that the query does not select.
 * Dates are read from text such as "yyyy-MM-dd HH:mm:ss"; text in no known form throws
 * IllegalArgumentException.
 */
public class DataReader {

	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy" };

	private final Cursor cursor;
	private boolean started;
	private Map<String, Integer> columns;

	public DataReader(Cursor cursor) {
		this.cursor = cursor;
	}

	public boolean Read() {
		if (!started) {
			started = true;
			return cursor.moveToFirst();
		}
		return cursor.moveToNext();
	}

	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	public int getCount() {
		return cursor.getCount();
	}

	public String[] getColumnNames() {
		return cursor.getColumnNames();
	}

	public void close() {
		cursor.close();
	}

	/**
	 * The index of the first column of that name in any case, ignoring a "table." prefix; -1 when
	 * there is none.
	 */
	public int getColumnIndex(String columnName) {
		if (columns == null) {
			columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			String[] names = cursor.getColumnNames();
			for (int i = 0; i < names.length; i++) {
				if (!columns.containsKey(names[i]))
					columns.put(names[i], i);
			}
		}
		Integer index = columns.get(columnName);
		if (index == null && columnName.lastIndexOf('.') >= 0)
			index = columns.get(columnName.substring(columnName.lastIndexOf('.') + 1));
		return index == null ? -1 : index;
	}

	private int column(String columnName) {
		int index = getColumnIndex(columnName);
		if (index < 0)
			throw new IllegalArgumentException("column '" + columnName + "' does not exist");
		return index;
	}

	public boolean isNull(int index) {
		return cursor.isNull(index);
	}

	public boolean isNull(String columnName) {
		return isNull(column(columnName));
	}

	/** A NULL column reads as "" (getStringOrNull keeps the null), as the listing's "null as corprepedido" needs. */
	public String getString(int index) {
		return cursor.isNull(index) ? "" : cursor.getString(index);
	}

	public String getString(String columnName) {
		return getString(column(columnName));
	}

	public int getInt(int index) {
		return cursor.getInt(index);
	}

	public int getInt(String columnName) {
		return getInt(column(columnName));
	}

	public long getLong(int index) {
		return cursor.getLong(index);
	}

	public long getLong(String columnName) {
		return getLong(column(columnName));
	}

	public short getShort(int index) {
		return cursor.getShort(index);
	}

	public short getShort(String columnName) {
		return getShort(column(columnName));
	}

	public float getFloat(int index) {
		return cursor.getFloat(index);
	}

	public float getFloat(String columnName) {
		return getFloat(column(columnName));
	}

	public double getDouble(int index) {
		return cursor.getDouble(index);
	}

	public double getDouble(String columnName) {
		return getDouble(column(columnName));
	}

	public byte[] getBlob(int index) {
		return cursor.getBlob(index);
	}

	public byte[] getBlob(String columnName) {
		return getBlob(column(columnName));
	}

	public String getStringOrNull(int index) {
		return isNull(index) ? null : getString(index);
	}

	public String getStringOrNull(String columnName) {
		return getColumnIndex(columnName) < 0 ? null : getStringOrNull(column(columnName));
	}

	public Integer getIntOrNull(int index) {
		return isNull(index) ? null : Integer.valueOf(getInt(index));
	}

	public Integer getIntOrNull(String columnName) {
		return getColumnIndex(columnName) < 0 ? null : getIntOrNull(column(columnName));
	}

	public Long getLongOrNull(int index) {
		return isNull(index) ? null : Long.valueOf(getLong(index));
	}

	public Long getLongOrNull(String columnName) {
		return getColumnIndex(columnName) < 0 ? null : getLongOrNull(column(columnName));
	}

	public Double getDoubleOrNull(int index) {
		return isNull(index) ? null : Double.valueOf(getDouble(index));
	}

	public Double getDoubleOrNull(String columnName) {
		return getColumnIndex(columnName) < 0 ? null : getDoubleOrNull(column(columnName));
	}

	/**
	 * Null when the column is NULL or empty text.
	 */
	public Date getDate(int index) {
		String text = cursor.getString(index);
		if (text == null || text.trim().length() == 0)
			return null;
		text = text.trim();
		for (String format : DATE_FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			parser.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = parser.parse(text, position);
			if (date != null && position.getIndex() == text.length())
				return date;
		}
		throw new IllegalArgumentException("'" + text + "' is not a date");
	}

	public Date getDate(String columnName) {
		return getDate(column(columnName));
	}

	public Date getDateOrNull(int index) {
		return isNull(index) ? null : getDate(index);
	}

	/** Also null when the query gives no such column (the clients' DATACOLETA). */
	public Date getDateOrNull(String columnName) {
		return getColumnIndex(columnName) < 0 ? null : getDateOrNull(column(columnName));
	}
}
