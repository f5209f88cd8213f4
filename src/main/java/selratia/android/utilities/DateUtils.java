package selratia.android.utilities;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers shared by screens, BLL and DAL. Formats are SimpleDateFormat patterns such as
 * "dd/MM/yyyy"; days are counted on the calendar, so the time of day does not matter.
 */
public class DateUtils {

    /**
     * Formats a date with the pattern; a null date gives "".
     */
    public static String formataData(Date data, String formato) {
        if (data == null)
            return "";
        return new SimpleDateFormat(formato).format(data);
    }

    /**
     * Parses text written in the pattern; text that does not match gives null.
     */
    public static Date formataData(String data, String formato) {
        if (data == null)
            return null;
        try {
            return new SimpleDateFormat(formato).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formataDataToString(Date data, String formato) {
        return formataData(data, formato);
    }

    /**
     * Milliseconds of the parsed text, or 0 when it does not match the pattern.
     */
    public static long formataDataToLong(String data, String formato) {
        Date date = formataData(data, formato);
        return date == null ? 0 : date.getTime();
    }

    /**
     * Rewrites a "yyyy-MM-dd" text (a database date or LocalDate.toString(); any time after it is
     * ignored) in the pattern.
     */
    public static String formatDate(String data, String formatoSaida) {
        return formatDate(data, "yyyy-MM-dd", formatoSaida);
    }

    /**
     * Rewrites text read with formatoEntrada in formatoSaida. Parsing stops at the end of the
     * pattern, so "10/01/2024 - maxPromotor" reads as 10/01/2024. Text that does not match is
     * returned as it is.
     */
    public static String formatDate(String data, String formatoEntrada, String formatoSaida) {
        Date date = formataData(data, formatoEntrada);
        return date == null ? data : formataData(date, formatoSaida);
    }

    /**
     * 1 when segunda is later than primeira, -1 when it is earlier and 0 when they are equal.
     * Without considerarHora only the days are compared.
     */
    public static int compararDatas(Date primeira, Date segunda, boolean considerarHora) {
        if (considerarHora)
            return Integer.signum(segunda.compareTo(primeira));
        return Integer.signum(new LocalDate(segunda).compareTo(new LocalDate(primeira)));
    }

    public static int compararDatas(Calendar primeira, Calendar segunda, boolean considerarHora) {
        return compararDatas(primeira.getTime(), segunda.getTime(), considerarHora);
    }

    /**
     * Calendar days from inicio to fim, negative when fim comes first.
     */
    public static long diasEntreDatas(Date inicio, Date fim) {
        return Days.daysBetween(new LocalDate(inicio), new LocalDate(fim)).getDays();
    }

    public static long segundosEntreDatas(Date inicio, Date fim) {
        return (fim.getTime() - inicio.getTime()) / 1000;
    }

    /**
     * Monday of the current week (weeks run Monday to Sunday), at 00:00.
     */
    public static Calendar getFirstWorkDayOfWeek() {
        return paraCalendar(LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY).toDate());
    }

    /**
     * Friday of the current week, at 00:00.
     */
    public static Calendar getLastWorkDayOfWeek() {
        return paraCalendar(LocalDate.now().withDayOfWeek(DateTimeConstants.FRIDAY).toDate());
    }

    public static Date getPrimeiroDiaMesAtual() {
        return LocalDate.now().dayOfMonth().withMinimumValue().toDate();
    }

    public static Date getUltimoDiaMesAtual() {
        return LocalDate.now().dayOfMonth().withMaximumValue().toDate();
    }

    /**
     * Now, cut to what the pattern shows: getDate("yyyy-MM-dd") is today at 00:00.
     */
    public static Date getDate(String formato) {
        return formataData(getDateString(formato), formato);
    }

    public static String getDateString(String formato) {
        return formataData(new Date(), formato);
    }

    public static boolean isToday(Date data) {
        return new LocalDate(data).equals(LocalDate.now());
    }

    public static boolean isToday(Calendar data) {
        return isToday(data.getTime());
    }

    /**
     * True when the day of data comes before the day of referencia.
     */
    public static boolean isBeforeDay(Calendar data, Calendar referencia) {
        return new LocalDate(data.getTime()).isBefore(new LocalDate(referencia.getTime()));
    }

    /**
     * True when data falls after today and at most dias days ahead.
     */
    public static boolean isWithinDaysFuture(Date data, int dias) {
        long diasAteData = diasEntreDatas(new Date(), data);
        return diasAteData > 0 && diasAteData <= dias;
    }

    /**
     * A birth date typed as dd/MM/yyyy must be a real day and not in the future.
     */
    public static boolean validarDtNascimento(String data) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        formato.setLenient(false);
        try {
            Date nascimento = formato.parse(data);
            return data.length() == 10 && !nascimento.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Reads a date written out in full, as Date.toString() gives it ("Wed Jan 10 14:03:00 BRT
     * 2024"); text in any other form gives the current date.
     */
    public static Date converterDataPorExtenso(String data) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(data);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static Calendar paraCalendar(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        return calendar;
    }
}
