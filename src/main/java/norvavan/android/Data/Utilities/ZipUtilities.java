/*
 * Copies a file or stream into a new entry of a caller-owned zip stream.
 */
package norvavan.android.Data.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilities {

    /**
     * The entry takes only the file's name, without its directories.
     */
    public static void writeEntry(ZipOutputStream zipOut, File file) throws IOException{
        FileInputStream fis = new FileInputStream(file);
        writeEntry(zipOut, file.getName(), fis);
    }

    public static void writeEntry(ZipOutputStream zipOut, String name, InputStream stream) throws IOException{
        // The source stream is closed even if the copy fails, but the entry is closed only after a
        // full copy; the caller still finishes the zip stream.
        try {
            ZipEntry jsonEntry = new ZipEntry(name);
            zipOut.putNextEntry(jsonEntry);
            byte[] buffer = new byte[1024];
            int length;
            while((length = stream.read(buffer)) > -1){
                zipOut.write(buffer, 0, length);
            }
        } finally {
            stream.close();
        }
        zipOut.closeEntry();
    }
}
