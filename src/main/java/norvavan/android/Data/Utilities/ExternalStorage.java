package norvavan.android.Data.Utilities;

import android.os.Environment;

public class ExternalStorage {

    /**
     * True when the shared storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
