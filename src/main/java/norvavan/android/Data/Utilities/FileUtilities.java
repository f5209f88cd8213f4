/*
 * Copies an input stream into a file in 1 KB chunks and closes both streams.
 */
package norvavan.android.Data.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtilities {
    public static long megabyte = 1024L * 1024L;
    public static long gigabyte = megabyte * 1024L;
    public static long terabyte = gigabyte * 1024L;

    public static void writeToFile(String fileName, InputStream data) throws IOException{
        File file = new File(fileName);
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 1024);
            byte[] buffer = new byte[1024];
            int c;

            // Copying stops at the first read returning zero or fewer bytes; an existing file is
            // overwritten, not appended to.
            while ((c = data.read(buffer)) > 0){
                out.write(buffer, 0, c);
            }
            out.flush();
            out.flush();
        } finally {
            // The nested finally closes the input stream even when closing the output throws.
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                data.close();
            }
        }
    }
}
