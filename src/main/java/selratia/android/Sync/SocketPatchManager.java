/*
 * Writes a received patch to a file. The constructor opens the stream, either truncating or
 * appending, AppendData writes slices of received buffers to it, and Dispose closes it.
 */
package selratia.android.Sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import selratia.android.App;

public class SocketPatchManager {
    public FileOutputStream oFSPatchFile;

    public SocketPatchManager(String strFileName, Boolean doAppend) {


        try {

            StringBuilder dest = new StringBuilder();
            // Creates the app's databases folder if it is missing. The patch file path itself is
            // taken from strFileName as given.
            dest.append("/data/data/" + App.getAppContext().getPackageName() + "/databases/");

            File fileFolder = new File(dest.toString());

            if(!fileFolder.exists())
                fileFolder.mkdirs();

            File file = new File(strFileName);

            // Without append mode, an existing file is deleted so the new patch starts empty.
            if (!doAppend && file.exists()) {
                file.delete();
            }

            oFSPatchFile = new FileOutputStream(file, doAppend);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Copies the slice and then writes it, returning the byte count. A range beyond the source
     * array makes arraycopy throw before anything is written.
     */
    public int AppendData(byte[] oData, int offSet, int lenght) throws IOException {
        byte[] oData2 = new byte[lenght];

        // copy data to oData2 using src and srcOffset to dest and destOffset
        // with lenght.
        System.arraycopy(oData, offSet, oData2, 0, lenght);
        oFSPatchFile.write(oData2, 0, oData2.length);

        return oData2.length;
    }

    /**
     * Closing errors are rethrown unchecked, so callers such as SocketEngineBase.Dispose will see
     * them.
     */
    public void Dispose() {
        try {
            if (oFSPatchFile != null)
                oFSPatchFile.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
