/*
 * Same method names as android.util.Log, but each level is routed to logCrashlytics or
 * logCrashlyticsException, so nothing is written anywhere.
 */
package norvavan.android.Util;

public class Log {
    public static void i(String logTag, String message) {
        logCrashlytics(android.util.Log.INFO, logTag, message);
    }

    public static void e(String logTag, String message) {
        logCrashlytics(android.util.Log.ERROR, logTag, message);
    }

    public static void e(String logTag, String message, Throwable tr) {
        // This overload drops the message and passes only the tag and throwable.
        logCrashlyticsException(logTag, tr);
    }

    public static void d(String logTag, String message) {
        logCrashlytics(android.util.Log.DEBUG, logTag, message);
    }

    public static void v(String logTag, String message) {
        logCrashlytics(android.util.Log.VERBOSE, logTag, message);
    }

    public static void w(String logTag, String message) {
        logCrashlytics(android.util.Log.WARN, logTag, message);
    }

    // Intentionally does nothing.
    public static void logCrashlytics(int priority, String tag, String message) {
    }

    // Intentionally does nothing.
    public static void logCrashlyticsException(String logTag, Throwable t) {
    }
}
