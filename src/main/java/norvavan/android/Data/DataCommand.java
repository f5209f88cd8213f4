package norvavan.android.Data;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SQL statement on a connection, with its named parameters (":name"). When it runs, every
 * ":name" outside quotes and comments becomes a numbered placeholder and the parameter of that
 * name is bound to it with its type, so values never go into the SQL text.
 */
public class DataCommand {

	public DataParameterCollection Parameters = new DataParameterCollection();

	private String commandText;
	private SQLiteDatabase connection;

	public String getCommandText() {
		return commandText;
	}

	public void setCommandText(String commandText) {
		this.commandText = commandText;
	}

	public SQLiteDatabase getConnection() {
		return connection;
	}

	public void setConnection(SQLiteDatabase connection) {
		this.connection = connection;
	}

	/**
	 * The placeholders of the command text, each once, in order of first appearance and written
	 * as in the SQL, e.g. ":codcli".
	 */
	public ArrayList<String> getParametersInScript() {
		ArrayList<String> names = new ArrayList<>();
		ArrayList<String> seen = new ArrayList<>();
		for (String name : parse(commandText, null)) {
			if (!seen.contains(DataParameter.normalizeName(name))) {
				seen.add(DataParameter.normalizeName(name));
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * The cursor is positioned before the first row; the caller must close it.
	 */
	public Cursor ExecuteQuery() {
		StringBuilder sql = new StringBuilder();
		final Object[] args = bindValues(sql);
		return connection.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
				bind(query, args);
				return new SQLiteCursor(masterQuery, editTable, query);
			}
		}, sql.toString(), null, null);
	}

	public void ExecuteNonQuery() {
		StringBuilder sql = new StringBuilder();
		Object[] args = bindValues(sql);
		connection.execSQL(sql.toString(), args);
	}

	public Integer ExecuteScalarInteger() {
		Cursor c = scalar();
		if (c == null)
			return null;
		try {
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public Long ExecuteScalarLong() {
		Cursor c = scalar();
		if (c == null)
			return null;
		try {
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	public Double ExecuteScalarDouble() {
		Cursor c = scalar();
		if (c == null)
			return null;
		try {
			return c.getDouble(0);
		} finally {
			c.close();
		}
	}

	public String ExecuteScalarString() {
		Cursor c = scalar();
		if (c == null)
			return null;
		try {
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	public byte[] ExecuteScalarByteArray() {
		Cursor c = scalar();
		if (c == null)
			return null;
		try {
			return c.getBlob(0);
		} finally {
			c.close();
		}
	}

	/**
	 * The cursor on the first column of the first row, or null (cursor closed) when there is no
	 * row or the value is NULL.
	 */
	private Cursor scalar() {
		Cursor c = ExecuteQuery();
		if (c.moveToFirst() && !c.isNull(0))
			return c;
		c.close();
		return null;
	}

	/**
	 * Writes the SQL with "?n" in place of each placeholder into sql and returns the values, the
	 * n-th one for "?n".
	 */
	private Object[] bindValues(StringBuilder sql) {
		Map<String, Integer> indexes = new LinkedHashMap<>();
		parse(commandText, sql, indexes);
		Object[] args = new Object[indexes.size()];
		for (Map.Entry<String, Integer> e : indexes.entrySet()) {
			DataParameter param = Parameters.get(e.getKey());
			args[e.getValue() - 1] = param == null ? null : param.getBindValue();
		}
		return args;
	}

	private static void bind(SQLiteProgram program, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Object v = args[i];
			if (v == null)
				program.bindNull(i + 1);
			else if (v instanceof Long)
				program.bindLong(i + 1, (Long) v);
			else if (v instanceof Double)
				program.bindDouble(i + 1, (Double) v);
			else if (v instanceof byte[])
				program.bindBlob(i + 1, (byte[]) v);
			else
				program.bindString(i + 1, v.toString());
		}
	}

	private static ArrayList<String> parse(String text, StringBuilder out) {
		return parse(text, out, new LinkedHashMap<String, Integer>());
	}

	/**
	 * Scans the SQL, skipping '...' strings, "...", [...] and `...` names and -- and /* comments,
	 * and returns the ":name" placeholders in order. When out is given, the SQL is copied into it
	 * with "?n" for each placeholder, n being its name's position in indexes.
	 */
	private static ArrayList<String> parse(String text, StringBuilder out, Map<String, Integer> indexes) {
		ArrayList<String> names = new ArrayList<>();
		if (text == null)
			return names;
		int n = text.length();
		int i = 0;
		while (i < n) {
			char ch = text.charAt(i);
			int end = i + 1;
			if (ch == '\'' || ch == '"' || ch == '`' || ch == '[') {
				char close = ch == '[' ? ']' : ch;
				while (end < n) {
					if (text.charAt(end) == close) {
						if (close != ']' && end + 1 < n && text.charAt(end + 1) == close) {
							end += 2;
							continue;
						}
						end++;
						break;
					}
					end++;
				}
			} else if (ch == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
				while (end < n && text.charAt(end) != '\n')
					end++;
			} else if (ch == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
				int close = text.indexOf("*/", i + 2);
				end = close < 0 ? n : close + 2;
			} else if (ch == ':' && i + 1 < n && isNameStart(text.charAt(i + 1))) {
				while (end < n && isNamePart(text.charAt(end)))
					end++;
				String name = text.substring(i, end);
				names.add(name);
				if (out != null) {
					String key = DataParameter.normalizeName(name);
					Integer index = indexes.get(key);
					if (index == null) {
						index = indexes.size() + 1;
						indexes.put(key, index);
					}
					out.append('?').append(index);
				}
				i = end;
				continue;
			}
			if (out != null)
				out.append(text, i, end);
			i = end;
		}
		return names;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
