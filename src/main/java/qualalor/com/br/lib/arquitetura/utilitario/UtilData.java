/*
 * Converts Joda date values to and from the text stored in SQLite: DateTime uses a full timestamp
 * with milliseconds and zone offset, LocalDate a plain date, and the parser picks between them by
 * string length.
 */
package qualalor.com.br.lib.arquitetura.utilitario;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UtilData {
    public static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Returns null for null or for any other type, including java.util.Date, so such values are
     * written as NULL.
     */
    public static String getDataSqlite(Object data) {
        DateTimeFormatter dtf = null;
        if (data != null) {
            if (data instanceof DateTime) {
                dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                return dtf.print((DateTime) data);
            }
            if (data instanceof LocalDate) {
                dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
                return dtf.print((LocalDate) data);
            }
        }
        return null;
    }

    /**
     * Returns Object, so callers must cast to DateTime or LocalDate themselves; null or empty
     * input gives null.
     */
    public static Object getDateTime(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // Strings with exactly 10 characters are plain dates (yyyy-MM-dd)
        if (data.length() == 10) {
            return DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(data);
        } else {
            return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").parseDateTime(data);
        }
    }
}
