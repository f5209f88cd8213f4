package selratia.android.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies a ZIP into the public Downloads/Maxima Tech folder and registers it so it appears in file
 * browsers.
 */
public class ZipFileManager {


    /**
     * Shared static value: each saveZipFile call replaces it with the name of the file just saved.
     */
    public static String ZIP_FILE_NAME = "base.zip";

    public static void saveZipFile(Context context, File arquivo) throws IOException {
        // Obtenha o diretório de downloads público
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Maxima Tech");

        // Names the same Downloads/Maxima Tech folder as downloadsDir; it is created here so the
        // copy below has a parent folder.
        File fotoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Maxima Tech");

        // Crie o diretório se não existir
        if (!fotoDir.exists()) {
            fotoDir.mkdirs();
        }

        // The copy keeps the source file's name, so an earlier file with that name in the folder
        // is overwritten.
        ZIP_FILE_NAME = arquivo.getName();

        // Crie o arquivo no diretório de downloads público
        File newFile = new File(downloadsDir, ZIP_FILE_NAME);

        // Copie o conteúdo do ZIP para o novo arquivo
        copyFile(arquivo, newFile);

        // Insira o arquivo no MediaStore (mesmo para arquivos que não são imagens ou vídeos)
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String filePath = newFile.getAbsolutePath();
        long fileSize = newFile.length();

        ContentValues values = new ContentValues();
        // DATA points the MediaStore row at the copied file's absolute path; the insert result is
        // not checked.
        values.put(MediaStore.MediaColumns.DATA, filePath); // Caminho do arquivo
        values.put(MediaStore.MediaColumns.TITLE, ZIP_FILE_NAME);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");

        context.getContentResolver().insert(contentUri, values);

        // Escaneia o arquivo com o MediaScanner
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"application/zip"}, null);

        Log.i("ZipFileManager", "File saved successfully at: " + filePath);
    }

    // Método para copiar o arquivo original para o novo destino
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(src).getChannel();
            dstChannel = new FileOutputStream(dst).getChannel();
            // Copies from offset 0 up to the source size in one transferFrom call; opening the
            // FileOutputStream has already truncated any existing destination.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } finally {
            if (srcChannel != null) {
                srcChannel.close();
            }
            if (dstChannel != null) {
                dstChannel.close();
            }
        }
    }
}
