package norvavan.android.Data.Utilities;

import java.util.Date;

public class Primitives {

    public static boolean IsNullOrEmpty(CharSequence value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * .NET ticks of the date: 100-nanosecond intervals since 0001-01-01 00:00 UTC.
     */
    public static long GetTicks(Date date)
    {
        return (date.getTime() + 62135596800000L) * 10000L;
    }
}
