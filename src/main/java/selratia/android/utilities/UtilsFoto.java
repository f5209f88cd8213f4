/*
 * Builds, writes and lists photo files under one image root chosen by Android version. On API 30
 * and above the root is a fixed folder tree under either the app's external Documents directory or
 * the shared external storage root; below 30 it is the private directory from getFileInternal.
 * Every method then picks a subfolder by type: 0 adds "cliente", 1 adds "geral", and any other
 * value adds nothing. salvarFotoNoAparelho writes a bitmap under the caller's folder and file
 * name, and getFotoLocal rebuilds that same path for reading, so both need the same type, folder
 * and name to meet.
 */
package selratia.android.utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.App;

public class UtilsFoto {

    /**
     * Log tag used for the messages written while saving photos.
     */
    public static final String TAG = UtilsFoto.class.getSimpleName();

    private UtilsFoto() {
    }

    /**
     * RETORNA A IMAGEM DO DIRETORIO DE ACORDO COM SEUS PARAMETROS
     *
     * @param activity     O CONTEXT DA ACTIVITY
     * @param type         O TIPO ESPERADO (CLIENTE = 0 / GERAL = 1)
     *                     QUALQUER OUTRO VALOR SERA CONSIDERADO COMO FOTO DE PRODUTOS.
     * @param fileFolder   O NOME DA PASTA EM QUE O ARQUIVO DEVE SER BUSCADO
     * @param gereFileName O NOME DO ARQUIVO
     */
    public static File getFotoLocal(Context activity, int type, String fileFolder, String gereFileName) {
        // Build.VERSION.SDK is a string, so it is parsed before being compared with R, which is
        // API level 30.
        boolean isApi30OrGreater = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.R;
        File file = null;
        if (isApi30OrGreater) {
            // When App.isApi33() is true, the base is the app's external Documents directory;
            // otherwise it is the shared external storage root. String.valueOf turns a null
            // directory into the text "null".
            String path = App.isApi33() ? String.valueOf(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) : Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(path + "/Maxima Sistemas/fachada");
            myDir = new File(myDir + "/clientes");
            // Only the base tree is created here; the type and caller folders are not, so the
            // returned File may point into a folder that does not exist yet.
            myDir.mkdirs();

            // Example: type 0, folder "123" and name "a.jpg" give <base>/cliente/123/a.jpg; type 5
            // with the same arguments gives <base>/123/a.jpg.
            switch (type) {
                case 0: // cliente

                    file = new File(myDir.getAbsolutePath() + File.separator + "cliente" + File.separator + fileFolder, gereFileName);

                    break;
                case 1: // geral

                    file = new File(myDir.getAbsolutePath() + File.separator + "geral" + File.separator + fileFolder, gereFileName);

                    break;
                default:

                    file = new File(myDir.getAbsolutePath() + File.separator + fileFolder, gereFileName);

                    break;
            }
        } else {
            // Below API 30 the same type layout is built inside the app-private directory instead
            // of external storage.
            File directory = getFileInternal(activity);


            switch (type) {
                case 0: // cliente

                    file = new File(directory.getAbsolutePath() + File.separator + "cliente" + File.separator + fileFolder, gereFileName);

                    break;
                case 1: // geral

                    file = new File(directory.getAbsolutePath() + File.separator + "geral" + File.separator + fileFolder, gereFileName);

                    break;
                default:

                    file = new File(directory.getAbsolutePath() + File.separator + fileFolder, gereFileName);

                    break;
            }
        }
        // Never null, because every branch assigns the file. Nothing checks that it exists, so
        // callers must check before reading it.
        return file;
    }

    /**
     * SALVA A IMAGEM NO DIRETÓRIO DE ACORDO COM OS PARAMETROS RECEBIDOS
     *
     * @param activity     O CONTEXT DA ACTIVITY
     * @param type         O TIPO ESPERADO (CLIENTE = 0 / GERAL = 1)
     *                     QUALQUER OUTRO VALOR SERA CONSIDERADO COMO FOTO DE PRODUTOS.
     * @param bitmap       A FOTO A SER SALVA NO APARELHO
     * @param fileFolder   O NOME DA PASTA A SER CRIADA
     * @param gereFileName O NOME DO ARQUIVO A SER CRIADO
     * @return RETORNA O DIRETÓRIO EM QUE A IMAGEM FOI SALVA
     */
    public static File salvarFotoNoAparelho(Context activity, int type, Bitmap bitmap, String fileFolder, String gereFileName) {
        boolean isApi30OrGreater = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.R;
        if (isApi30OrGreater) {
            String path = App.isApi33() ? String.valueOf(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) : Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(path + "/Maxima Sistemas/fachada");
            myDir = new File(myDir + "/clientes");
            myDir.mkdirs();

            switch (type) {
                case 0: // cliente
                    myDir = new File(myDir.getAbsolutePath() + File.separator + "cliente" + File.separator + fileFolder);
                    break;
                case 1: // geral
                    myDir = new File(myDir.getAbsolutePath() + File.separator + "geral" + File.separator + fileFolder);
                    break;
                default:
                    myDir = new File(myDir.getAbsolutePath() + File.separator + fileFolder);
                    break;
            }
            // Creates the type and caller folders before the file is opened; without them
            // FileOutputStream would fail and the photo would not be written.
            myDir.mkdirs();

            FileOutputStream out = null;
            try {
                File imageFile = new File(myDir.getAbsolutePath(), gereFileName);
                // createNewFile only drives the log message. FileOutputStream creates the file
                // anyway and truncates an existing one, so a photo with the same name is replaced.
                if (!imageFile.exists()) {
                    if (imageFile.createNewFile()) {
                        Log.i(TAG, "Imagem Criada");
                    }

                }

                out = new FileOutputStream(imageFile);
                // Always JPEG at quality 70, whatever extension the file name has; the boolean
                // returned by compress is ignored.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Exception e) {
                android.util.Log.e(TAG, "salvarFotoNoAparelho: ", e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "salvarFotoNoAparelho: ", e);
                }
            }
            // Returns the folder, not the image, and returns it even when the write failed; append
            // gereFileName to reach the photo.
            return myDir;
        } else {
            File directory = getFileInternal(activity);
            switch (type) {
                case 0: // cliente
                    directory = new File(directory.getAbsolutePath() + File.separator + "cliente" + File.separator + fileFolder);
                    break;
                case 1: // geral
                    directory = new File(directory.getAbsolutePath() + File.separator + "geral" + File.separator + fileFolder);
                    break;
                default:
                    directory = new File(directory.getAbsolutePath() + File.separator + fileFolder);
                    break;
            }
            directory.mkdirs();

            FileOutputStream out = null;
            try {
                File imageFile = new File(directory.getAbsolutePath(), gereFileName);
                if (!imageFile.exists()) {
                    if (imageFile.createNewFile()) {
                        Log.i(TAG, "Imagem Criada");
                    }
                }
                out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Exception e) {
                android.util.Log.e(TAG, "salvarFotoNoAparelho: ", e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "salvarFotoNoAparelho: ", e);
                }
            }
            return directory;
        }
    }

    /**
     * getDir creates the directory if needed; Android stores it under the app's data directory
     * with an "app_" prefix, so it is visible only to this app. Below API 30 this is the root for
     * all three path-building methods.
     */
    public static File getFileInternal(Context activity) {
        ContextWrapper cw = new ContextWrapper(activity);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        directory.mkdirs();
        return directory;
    }

    /**
     * RETORNA A LISTA DE FOTOS DE ACORDO COM SEU PARAMETRO
     *
     * @param activity O CONTEXT DA ACTIVITY
     * @param type O   TIPO ESPERADO (CLIENTE = 0 / GERAL = 1)
     */
    public static List<File> getFotos(Context activity, int type) {
        boolean isApi30OrGreater = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.R;

        File directory;
        if (isApi30OrGreater) {
            String path = App.isApi33() ? String.valueOf(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) : Environment.getExternalStorageDirectory().getAbsolutePath();
            // This one string must match the path the other methods build in two steps, or
            // getFotos would list a different folder.
            directory = new File(path + "/Maxima Sistemas/fachada/clientes");

            if (!directory.exists()) {
                directory.mkdirs();
            }

        } else {
            directory = getFileInternal(activity);
        }

        File files;
        switch (type) {
            case 0: // cliente
                files = new File(directory.getAbsolutePath() + File.separator + "cliente");
                break;
            case 1: // geral
                files = new File(directory.getAbsolutePath() + File.separator + "geral");
                break;
            default:
                // File drops the trailing separator, so this is the base directory itself, which
                // also holds the "cliente" and "geral" folders.
                files = new File(directory.getAbsolutePath() + File.separator);
                break;
        }

        List<File> listFiles = new ArrayList<>();

        // listFiles returns null when the folder is missing or not a directory, which gives an
        // empty list instead of an exception.
        if (files.listFiles() == null) {
            return listFiles;
        }

        // The list holds the direct entries of the type folder, which for types 0 and 1 are the
        // caller folders rather than images, in no guaranteed order.
        for (int i = 0; i < files.listFiles().length; i++) {
            listFiles.add(files.listFiles()[i]);
        }

        return listFiles;
    }
}
